/*
 * Builds setters that store one measured value into a MutableIntState, for layout callbacks that
 * report a size, an Int or LayoutCoordinates. Each setter maps its input to Int and overwrites the
 * state, so reads see only the latest value.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * 单次测量结果落到 MutableIntState。
 */
private class IntStateSetter<T>(
    private val state: MutableIntState,
    private val mapToInt: (T) -> Int
) : (T) -> Unit {
    override fun invoke(value: T) {
        // No comparison with the old value is made; the mapped value is written on each call.
        state.intValue = mapToInt(value)
    }
}

/** 记录尺寸的高度。 */
private fun heightSetter(state: MutableIntState) = IntStateSetter<IntSize>(state) { it.height }

/** 记录尺寸的宽度。 */
private fun widthSetter(state: MutableIntState) = IntStateSetter<IntSize>(state) { it.width }

/** 直接记录整数值。 */
private fun intSetter(state: MutableIntState) = IntStateSetter<Int>(state) { it }

/** 记录相对父布局的纵向位置（无父布局时为 0）。 */
private fun parentOffsetYSetter(state: MutableIntState) = IntStateSetter<LayoutCoordinates>(state) { coordinates ->
    val parent = coordinates.parentLayoutCoordinates
    // localPositionOf with Offset.Zero gives the child's origin in the parent's space; y is then
    // rounded, e.g. 47.6 becomes 48.
    val position = if (parent != null) parent.localPositionOf(coordinates, Offset.Zero) else Offset.Zero
    position.y.roundToInt()
}
