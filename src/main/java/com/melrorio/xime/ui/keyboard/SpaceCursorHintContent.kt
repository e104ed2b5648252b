/*
 * Wraps a SpaceCursorHint call as a reusable composable lambda that passes its colour, start
 * point, width and visibility unchanged on every invocation.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class SpaceCursorHintContent(
    private val color: Color,
    private val startX: Float,
    private val startY: Float,
    private val width: Float,
    private val isVisible: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SpaceCursorHint(color, startX, startY, width, isVisible)
    }
}
