package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/** How far the keyboard is pulled toward the other mode (up off the dock, or down onto it) before it switches. */
val UndockTriggerDistance = 48.dp

/**
 * How far a pull of [alongDp] toward the other mode, drifting [acrossDp] sideways, has gone: 0 at
 * rest, 1 at [UndockTriggerDistance]. Sideways drift counts against the pull.
 */
fun modeSwitchPullProgress(alongDp: Float, acrossDp: Float): Float =
    ((alongDp - abs(acrossDp)) / UndockTriggerDistance.value).coerceIn(0f, 1f)

/**
 * The grip at the top of the docked keyboard: a bar that takes [handleTint] from [handleColor] as
 * [pullState] is pulled toward undocking.
 */
@Composable
fun UndockHandle(modifier: Modifier, pullState: UndockPullState, handleColor: Color, handleTint: Color) {
    Box(modifier.padding(top = 3.dp), contentAlignment = Alignment.TopCenter) {
        val progress = if (pullState.pulling) pullState.progress else 0f
        Box(Modifier.width(36.dp).height(4.dp).background(lerp(handleColor, handleTint, progress), CircleShape))
    }
}
