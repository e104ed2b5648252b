/*
 * Lets the candidate list's horizontal overscroll drive the rubber band. Scroll the child leaves
 * over moves the band, a reverse drag first pulls the band back, and the fling at release settles
 * it and may fire the collapse or expand action. The band's nested flag links the three callbacks
 * and marks that this connection owns the current drag.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlin.math.sign

class OverscrollPullConnection(
    private val band: RubberBand,
    private val enabled: MutableState<Boolean>,
    private val collapsing: MutableState<Boolean>,
    private val collapseAction: MutableState<(() -> Unit)?>,
    private val expandAction: MutableState<() -> Unit>,
) : NestedScrollConnection {
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
        if (source != NestedScrollSource.UserInput || !enabled.value) return Offset.Zero
        // 子列表未消费的横向剩余位移交给橡皮筋
        val remaining = available.x
        if (remaining == 0f) return Offset.Zero
        // 首个非零位移确定本次拖动方向
        if (!band.nested) band.direction = sign(remaining)
        band.nested = true
        band.move(remaining)
        // Consumes the whole horizontal remainder so parents see none, leaving the vertical axis
        // free.
        return Offset(remaining, 0f)
    }

    override suspend fun onPreFling(available: Velocity): Velocity {
        // 松手时结算：release 返回 true 时按当前状态收回或展开
        return if (band.nested) {
            band.nested = false
            if (band.release(true)) {
                // collapsing is read at release time, so the chosen action matches the state at
                // that moment.
                if (collapsing.value) {
                    collapseAction.value?.invoke()
                } else {
                    expandAction.value.invoke()
                }
            }
            available
        } else {
            Velocity.Zero
        }
    }

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // 橡皮筋已被拉开且手指反向回拉时，先由橡皮筋消费位移复位
        val shown = band.shown
        if (band.nested && source == NestedScrollSource.UserInput) {
            val remaining = available.x
            // Example: with the band shown at -20, a finger move of +5 gives band.move(5) and the
            // list does not scroll. A move of -5 instead falls through to the list.
            if ((shown < 0f && remaining > 0f) || (shown > 0f && remaining < 0f)) {
                band.move(remaining)
                return Offset(remaining, 0f)
            }
        }
        return Offset.Zero
    }
}
