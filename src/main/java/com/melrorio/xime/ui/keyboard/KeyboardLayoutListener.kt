package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import kotlin.math.roundToInt

/**
 * Forwards layout data to [callback]. With [classId] 0 it passes the four values of a [ResizeGeometry];
 * with any other value it passes the rounded window bounds (left, top, right, bottom) of the laid-out node.
 */
internal class KeyboardLayoutListener(private val classId: Int, private val callback: (Any?, Any?, Any?, Any?) -> Unit) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val geometry = p1 as ResizeGeometry
                callback(geometry.widthDp, geometry.heightDp, geometry.horizontalOffsetDp, geometry.bottomOffsetDp)
            }
            1 -> {
                val c = p1 as androidx.compose.ui.layout.LayoutCoordinates
                // Gets the window position of the node's top-left corner. The cast throws
                // ClassCastException if p1 is not a LayoutCoordinates.
                val pos = c.localToWindow(Offset.Zero)
                val size = c.size
                // Right and bottom are rounded from float sums. For example, x 10.4 with width
                // 20.3 gives left 10 and right 31, not 10 + 20.
                callback(pos.x.roundToInt(), pos.y.roundToInt(), (pos.x + size.width).roundToInt(), (pos.y + size.height).roundToInt())
            }
            else -> {
                val c = p1 as androidx.compose.ui.layout.LayoutCoordinates
                val pos = c.localToWindow(Offset.Zero)
                val size = c.size
                callback(pos.x.roundToInt(), pos.y.roundToInt(), (pos.x + size.width).roundToInt(), (pos.y + size.height).roundToInt())
            }
        }
        return Unit
    }
}
