/*
 * Pins a candidate at a chosen place through the engine, tagged with the snapshot's engine
 * revision, then refreshes candidates on success or reports the failure to the router on the main
 * thread; sentence-word reselection is passed on to the router with -1.
 */
package com.melrorio.xime.service

import android.os.Handler
import android.os.Looper
import com.melrorio.xime.util.FileLogger

internal suspend fun pinCandidateAt(router: ImeKeyRouter, text: String, place: Int, state: CandidateState) {
        // Drops the pin when the passed snapshot and the service's current candidate state fail
        // hasSameSelectionSource, so an outdated list cannot pin.
        if (!hasSameSelectionSource(state, router.service.candidateState.value)) return

        val success = router.service.rimeEngine.setCandidatePinnedAtPlace(text, place, state.engineRevision)
        FileLogger.i("XimeInputMethodService", "PinCandidateAt: text='$text' place=$place result=$success")
        if (success) {
            router.refreshCandidates()
        } else {
            // Report the failed pin on the main thread.
            Handler(Looper.getMainLooper()).post {
                router.onPinCandidateFailed(text)
            }
        }
    }

internal suspend fun reselectSentenceWord(router: ImeKeyRouter, words: List<String>, place: Int, state: CandidateState) {
        router.reselectSentenceWordAsync(words, place, state, -1)
    }
