package com.melrorio.xime.service

import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.ui.unit.Velocity

/**
 * Runs a fling with nested scroll: parents may consume velocity before and after the
 * fling animation. Returns the velocity consumed in total.
 */
internal suspend fun ScrollingLogic.fling(initialVelocity: Velocity): Velocity {
    val preConsumed = nestedScrollDispatcher.dispatchPreFling(initialVelocity)
    val availableVelocity = initialVelocity - preConsumed
    val remaining = doFlingAnimation(availableVelocity)
    val postConsumed = nestedScrollDispatcher.dispatchPostFling(availableVelocity - remaining, remaining)
    // Consumed is initial minus what stays left after the parent's post-fling share. For example,
    // 1000 in, 200 pre, 300 left and 100 post gives 800.
    return initialVelocity - (remaining - postConsumed)
}
