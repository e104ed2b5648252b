/*
 * Runs after a commit and requests a prediction for the previously committed text. It does so only
 * when input readiness still accepts the commit's event time, the input session and candidate
 * generation are unchanged, and the keyboard is not in ASCII mode. The prediction manager resolves
 * the request: a one-shot suppression flag or disabled smart prediction yields an empty result,
 * and otherwise a debounced coroutine on the latest-prediction holder delivers for a fresh request
 * generation. Whether or not a request was made, run then releases the reservation held for this
 * generation.
 */
package com.melrorio.xime.service

import com.melrorio.xime.settings.SettingsPreferences

import com.melrorio.xime.util.canPredictAfter

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Requests a prediction after a commit that is still current, then releases the commit's reservation. */
internal class XimeInputMethodServicePredictionRunnable(
    private val eventTime: Long?,
    private val service: XimeInputMethodService,
    private val sessionId: Long,
    private val generation: Long,
    private val committedText: String,
    private val isOptimizedPrediction: Boolean
) :
    Runnable {
    @Suppress("CyclomaticComplexMethod", "CognitiveComplexMethod")
    override fun run() {
        // A null eventTime skips the prediction request entirely and goes straight to releasing
        // the reservation.
        eventTime?.let { acceptedTime ->
            val accepted = service.inputReadiness.accepts(acceptedTime)
            val sessionCurrent = service.uiState.value.inputSessionId == sessionId
            val chineseCurrent = !service.uiState.value.isAsciiMode
            val freshCandidates = service.predictionManager.latest.generation == generation
            if (accepted && sessionCurrent && chineseCurrent && freshCandidates) {
                val previousCommittedText = service.predictionManager.lastCommittedText
                // Counts the trailing run of CJK Unified Ideographs (U+4E00..U+9FFF) in the
                // committed text. "你好" gives 2 and sets hasWholeWord, while "ok你" gives 1 and does
                // not.
                val hasWholeWord = committedText.takeLastWhile { it.code in 0x4E00..0x9FFF }.length >= 2
                if (service.isChineseMode() && canPredictAfter(previousCommittedText)) {
                    val predictionManager = service.predictionManager
                    predictionManager.latest.invalidate()
                    // suppressNextPrediction is consumed here: it skips exactly one prediction and
                    // is then reset, so the next commit predicts normally.
                    if (predictionManager.suppressNextPrediction) {
                        predictionManager.suppressNextPrediction = false
                        predictionManager.onPredictionResult(emptyList())
                    } else if (!canPredictAfter(previousCommittedText)) {
                        predictionManager.onPredictionResult(emptyList())
                    } else if (!SettingsPreferences.isSmartPredictionEnabled(predictionManager.context)) {
                        predictionManager.onPredictionResult(emptyList())
                    } else {
                        // Both contexts are overwritten on every request, so a value from an
                        // earlier commit never carries over when its condition is false.
                        predictionManager.wholeWordContext = if (hasWholeWord) previousCommittedText else null
                        predictionManager.chainedContext = if (isOptimizedPrediction) previousCommittedText else null
                        val latest = predictionManager.latest
                        synchronized(latest) {
                            latest.invalidate()
                            // requestGeneration is read after invalidate and inside the lock. The
                            // delayed coroutine passes this captured value to deliver, not
                            // whatever generation is current when it runs.
                            val requestGeneration = latest.generation
                            latest.pendingGeneration.value = requestGeneration
                            latest.transition.value = true
                            val now = latest.now()
                            // Submits less than 400 ms apart are delayed by 160 ms.
                            val debounceMillis = if (now - latest.lastSubmitAt < 400L) 160L else 0L
                            // Suppose the previous submit was at 1000 and now is 1300. Then 300 <
                            // 400, so delivery waits 160 ms, and lastSubmitAt becomes 1300 in
                            // either case.
                            latest.lastSubmitAt = now
                            latest.job =
                                latest.scope.launch {
                                    delay(debounceMillis)
                                    latest.deliver(requestGeneration, previousCommittedText)
                                }
                        }
                    }
                }
            }
        }
        // Release only the reservation made for this generation.
        val latest = service.predictionManager.latest
        synchronized(latest) {
            val reservation = latest.reservation
            // The reservation is cleared only if it belongs to this runnable's generation and the
            // holder has not moved to a newer one. transition is turned off only when no
            // prediction is pending, so an in-flight request keeps it on.
            if (reservation != null && reservation == generation && latest.generation == generation) {
                latest.reservation = null
                if (!latest.isPending) {
                    latest.transition.value = false
                }
            }
        }
    }
}
