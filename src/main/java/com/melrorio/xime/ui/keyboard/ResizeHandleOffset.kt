/*
 * Computes a resize handle's pixel position from the rect, in the Density -> IntOffset shape. mode
 * chooses the anchor: the left edge, 36 dp in from the left, or a distance measured up from the
 * bottom.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

internal class ResizeHandleOffset(
    private val rect: ResizeRect,
    private val offset: Float,
    private val mode: Int
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        return when (mode) {
            0 -> {
                val x = rect.left.roundToInt()
                // Here offset is in dp, so at density 2 an offset of 8 lands 16 px below rect.top.
                val y = (rect.top + with(density) { offset.dp.toPx() }).roundToInt()
                IntOffset(x, y)
            }
            1, 2 -> {
                // At density 3, the 36 dp inset is 108 px right of rect.left.
                val x = (rect.left + with(density) { 36f.dp.toPx() }).roundToInt()
                val y = (rect.top + with(density) { offset.dp.toPx() }).roundToInt()
                IntOffset(x, y)
            }
            else -> {
                // Here the offset is already in pixels
                val x = (rect.left + with(density) { 36f.dp.toPx() }).roundToInt()
                // An offset of 40 on a rect whose bottom is 500 puts the handle at y 460.
                val y = (rect.bottom - offset).roundToInt()
                IntOffset(x, y)
            }
        }
    }
}
