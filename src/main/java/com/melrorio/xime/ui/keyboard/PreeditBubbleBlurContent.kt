/*
 * A composable function object that captures the blur geometry and passes it unchanged to
 * PreeditBubbleBlur on each invocation, so the blur layer can be supplied as content.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.IntRect

/** 重新组合预编辑泡泡的虚化层。 */
internal class PreeditBubbleBlurContent(
    private val rect: IntRect,
    private val blurRadius: Float,
    private val cornerRadius: Float,
    private val dimmed: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PreeditBubbleBlur(
            rect = rect,
            blurRadius = blurRadius,
            cornerRadius = cornerRadius,
            dimmed = dimmed,
        )
    }
}
