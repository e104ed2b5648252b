/*
 * Does one of two jobs depending on mode. With mode 0 it returns an IntOffset from a ResizeRect,
 * and otherwise it places a Placeable in the given PlacementScope.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt

internal class ResizeOffsetPlacer(
    private val value: Float,
    private val offset: Float,
    private val mode: Int,
    private val target: Any
) : (Any) -> Any {
    override fun invoke(argument: Any): Any {
        return if (mode == 0) {
            val rect = target as ResizeRect
            val x = rect.left.roundToInt()
            // value 300.6 with offset 100 gives y = 200.6, which rounds to 201.
            val y = (value - offset).roundToInt()
            IntOffset(x, y)
        } else {
            val placeable = target as Placeable
            with(argument as Placeable.PlacementScope) {
                // toInt truncates rather than rounds, so 12.9 becomes 12.
                placeable.place(value.toInt(), offset.toInt())
            }
        }
    }
}
