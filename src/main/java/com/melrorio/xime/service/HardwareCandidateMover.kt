package com.melrorio.xime.service

import android.view.KeyEvent

import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

internal class HardwareCandidateMover(
    private val router: ImeKeyRouter,
    private val code: Int,
    private val direction: Int
) {
    suspend fun moveCandidate() {
        // A key-down is synthesized only when no candidate commit is pending.
        if (!router.hasPendingCandidateCommit) {
            val event = KeyEvent(KeyEvent.ACTION_DOWN, code)
            router.processHardwareCandidateKey(event, true)
        }
        val hardwareNavigation = router.hardwareNavigation
        val key = if (direction < 0) HardwareCandidateKey.LEFT else HardwareCandidateKey.RIGHT
        // The arrow is released whether or not the key was processed.
        hardwareNavigation.ownedArrows.remove(key)
    }

    suspend fun scrollState(state: LazyListState) {
        // Scroll distance is code times direction, e.g. 40 and -1 scroll 40 pixels back.
        state.animateScrollBy(
            code.toFloat() * direction,
            animationSpec = spring<Float>()
        )
    }
}
