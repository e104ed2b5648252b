package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.zIndex

/**
 * Long-press-and-drag reordering of a lazy list of string keys. [order] is the live order shown;
 * [save] receives it when a drag ends with a changed order, and a cancelled drag restores the
 * order it started from.
 */
class DragOrderState(
    initial: List<String>,
    val list: LazyListState,
    val save: (List<String>) -> Unit,
) {
    var order: List<String> by mutableStateOf(initial)
    var original: List<String> = initial

    /** The key of the row being dragged, or null. */
    var dragging: String? by mutableStateOf(null)
    var hasMoved: Boolean = false

    /** Top of the dragged row in the viewport, px. */
    var top: Float by mutableFloatStateOf(0f)

    /** Where inside the row the finger holds it, px. */
    var grabOffset: Float = 0f

    /**
     * Starts dragging [key] held [grabY] px below its top. A row that is not laid out is ignored;
     * the order is kept so a cancelled drag can restore it.
     */
    fun start(key: String, grabY: Float) {
        val info = list.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key } ?: return
        original = order
        hasMoved = false
        dragging = key
        top = info.offset.toFloat()
        grabOffset = grabY
    }

    fun canScrollToward(up: Boolean): Boolean = if (up) list.canScrollBackward else list.canScrollForward

    suspend fun scroll(delta: Float) {
        val consumed = list.scrollBy(delta)
        if (consumed != 0f) reorderUnderDrag()
    }

    /** Moves the dragged row by [dy] and swaps it past any neighbour whose middle it crossed. */
    fun drag(dy: Float) {
        if (dragging == null) return
        hasMoved = true
        top += dy
        reorderUnderDrag()
    }

    private fun reorderUnderDrag() {
        val key = dragging ?: return
        val items = list.layoutInfo.visibleItemsInfo
        val self = items.firstOrNull { it.key == key } ?: return
        val middle = top + self.size / 2f
        val target = items.firstOrNull { info ->
            info.key != key && info.key is String && (info.key as String) in order &&
                middle > info.offset && middle < info.offset + info.size
        } ?: return
        val from = order.indexOf(key)
        val to = order.indexOf(target.key as String)
        if (from < 0 || to < 0) return
        order = order.toMutableList().apply { add(to, removeAt(from)) }
    }
}

/** A drag-order state over [items]; [onReorder] gets the new order after each completed drag. */
@Composable
fun rememberDragOrder(items: List<String>, onReorder: (List<String>) -> Unit): DragOrderState {
    val list = rememberLazyListState()
    val latest by rememberUpdatedState(onReorder)
    val state = remember(list) { DragOrderState(items, list) { latest(it) } }
    // Outside a drag the shown order follows the caller's list.
    if (state.dragging == null && state.order != items) state.order = items
    return state
}

/**
 * Makes this row of a [DragOrderState] list draggable after a long press: it follows the finger,
 * other rows make room, and the list scrolls at its edges.
 */
@Composable
fun LazyItemScope.dragOrderItem(state: DragOrderState, key: String, draggable: Boolean = true): Modifier {
    val active = state.dragging == key
    val edge = with(LocalDensity.current) { 48.dp.toPx() }
    if (active) {
        LaunchedEffect(state, key) { autoScrollDragOrder(state, edge, edge * 8f) }
    }
    val base = Modifier.animateItem(placementSpec = if (active) null else androidx.compose.animation.core.spring())
    val lifted = if (active) {
        base.zIndex(1f).graphicsLayer {
            val offset = state.list.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key }?.offset ?: 0
            translationY = state.top - offset
            shadowElevation = 8f
        }
    } else {
        base
    }
    if (!draggable) return lifted
    return lifted.pointerInput(state, key) {
        detectDragGesturesAfterLongPress(
            onDragStart = { offset -> state.start(key, offset.y) },
            onDragEnd = DragOrderAction(state, key, 0),
            onDragCancel = DragOrderAction(state, key, 1),
            onDrag = { change, amount ->
                change.consume()
                state.drag(amount.y)
            },
        )
    }
}
