/*
 * Four horizontal slide transitions share one 300 ms FastOutSlowInEasing tween, and each pop
 * transition mirrors a forward offset.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally

object SettingsPageMotion {
    /**
     * Starts a fifth of the full width to the right, e.g. 200 px of 1000.
     */
    val enter = slideInHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        initialOffsetX = { it / 5 },
    )
    /**
     * Ends a third to the left; integer division gives -333 for 1000 px.
     */
    val exit = slideOutHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        targetOffsetX = { -it / 3 },
    )
    val popEnter = slideInHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        initialOffsetX = { -it / 3 },
    )
    /**
     * Reverses enter, ending 200 px right for a 1000 px width.
     */
    val popExit = slideOutHorizontally(
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        targetOffsetX = { it / 5 },
    )
}
