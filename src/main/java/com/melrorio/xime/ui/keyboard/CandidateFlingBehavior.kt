/*
 * Runs a fling as a decay animation starting from 0. Each frame scrolls by how much the animated
 * value changed, and the method returns the velocity left when the animation ends.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animateDecay
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import kotlin.math.abs

/** 候选栏自定义 fling 行为，按调用方提供的衰减曲线滑行。 */
class CandidateFlingBehavior(
    val decay: DecayAnimationSpec<Float>,
) : FlingBehavior {
    override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
        var remainingVelocity = initialVelocity
        // 速度不超过 1f 时不做惯性滑动
        if (abs(remainingVelocity) > 1f) {
            var lastValue = 0f
            AnimationState(
                initialValue = 0f,
                initialVelocity = initialVelocity,
            ).animateDecay(decay) {
                val current = lastValue
                // Updated every frame, so the result is the animation's last velocity. At speeds
                // of 1 or below, the input velocity is returned unchanged.
                remainingVelocity = velocity
                lastValue = value
                scrollBy(value - current)
            }
        }
        return remainingVelocity
    }
}
