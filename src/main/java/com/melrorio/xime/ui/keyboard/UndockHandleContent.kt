/*
 * Keeps a modifier, pull state and colours, and draws UndockHandle with them each time it is
 * invoked as a composable lambda.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Undock handle slot for [FloatingKeyboardContainer]. */
internal class UndockHandleContent(
    private val modifier: Modifier,
    private val state: UndockPullState,
    private val handleColor: Color,
    private val handleTint: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        UndockHandle(
            modifier = modifier,
            pullState = state,
            handleColor = handleColor,
            handleTint = handleTint,
        )
    }
}
