package com.melrorio.xime.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * Runs one fixed animation on the shared progress Animatable, chosen by kind, and suspends until
 * it ends or is cancelled.
 */
internal class CyMotionKtCyPopupEnterLambda(private val progress: Animatable<Float, AnimationVector1D>, private val kind: Int) {
    suspend fun invokeSuspend() {
        when (kind) {
            0 -> {
                progress.animateTo(1f, CyMotion.enter())  // 进入：→ 1
            }
            1 -> {
                // Uses the Animatable's default spring rather than a CyMotion tween.
                progress.animateTo(0f)
            }
            2 -> {
                // Jumps straight to 0.4 with no animation, cancelling any running one.
                progress.snapTo(0.4f)
            }
            3 -> {
                progress.animateTo(0f, tween(180))  // 退出：→ 0
            }
            4 -> {
                progress.animateTo(1f, CyMotion.panel(shift = true))
            }

            5 -> {
                // Returns at once when progress is not below 1, so a finished entrance is not
                // replayed.
                if (!(progress.value < 1f)) return  // 已到 1 则不再动画
                progress.animateTo(1f, tween(180, easing = FastOutSlowInEasing))
            }
            else -> {
                // Any unlisted kind falls back to the standard enter.
                progress.animateTo(1f, CyMotion.enter())
            }
        }
    }
}
