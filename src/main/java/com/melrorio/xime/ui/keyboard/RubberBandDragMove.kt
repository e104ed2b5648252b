/*
 * Handles the touch-slop crossing of a rubber band drag and consumes the change either way. A
 * reverse move sets the shared blocked flag that RubberBandDragGesture reads later.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref
import kotlin.math.sign

/** 越过触摸阈值时的拖动回调：与锁定方向同向（或方向未锁定）时移动橡皮筋，反向则标记阻断。 */
class RubberBandDragMove(
    private val direction: Float,
    private val blocked: Ref.BooleanRef,
    private val band: RubberBand,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, floatValue: Float) {
        change.consume()
        // 反向拖动只标记阻断，不移动橡皮筋
        if (direction != 0f && sign(floatValue) != direction) {
            blocked.element = true
        } else {
            band.move(floatValue)
        }
    }
}
