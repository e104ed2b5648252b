package com.melrorio.xime.ui.keyboard

import android.view.ViewConfiguration
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

internal suspend fun AwaitPointerEventScope.pointerDragGesture(
  scope: CoroutineScope,
  haptic: HapticFeedback,
  rowBounds: MutableState<Rect>,
  pointer: MutableState<Offset>,
  order: MutableState<List<String>>,
  bounds: Map<String, Rect>,
  dragged: MutableState<String?>,
  latestIds: MutableState<List<String>>,
  save: MutableState<((List<String>) -> Unit)?>,
) {
  // The Initial pass sees events before child handlers, so a drag in progress can consume them
  // first.
  val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
  // Another handler already claimed this down, so this gesture is left alone.
  if (down.isConsumed) return
  // 并发协程，随手势结束一并取消。
  val hapticJob = scope.launch {
    dragHapticLoop(down, haptic, rowBounds, pointer, order, bounds, dragged)
  }
  var dropped = false
  try {
    while (true) {
      val event = awaitPointerEvent(pass = PointerEventPass.Initial)
      // The tracked pointer is gone from the event, so the gesture is abandoned without a drop.
      val change = event.changes.firstOrNull { it.id == down.id } ?: break
      if (change.isConsumed) break
      if (dragged.value != null) {
        // 已进入拖拽：消费事件并按指针重排；抬起时落位并保存。
        change.consume()
        // change.position is relative to the row; adding topLeft puts it in the same space as
        // rowBounds, which the edge-scroll loops compare against.
        pointer.value = rowBounds.value.topLeft + change.position
        moveToPointer(dragged, order, bounds, pointer)
        if (!change.pressed) {
          dropped = true
          break
        }
      } else {
        // 尚未进入拖拽：抬起或移动越过阈值时结束本手势。
        if (!change.pressed) break
        val distance = (change.position - down.position).getDistance()
        // Moving past the slop before a drag starts releases the gesture, for example to the
        // scroll container.
        if (distance > viewConfiguration.touchSlop) break
      }
    }
    if (dropped) {
      // An unchanged order skips the save.
      if (order.value != latestIds.value) {
        save.value?.invoke(order.value)
      }
    } else {
      // 未落位：不保存，恢复为 latestIds 的顺序。
      order.value = latestIds.value
    }
  } finally {
    // This also runs on cancellation; clearing dragged stops the edge-scroll loop.
    hapticJob.cancel()
    dragged.value = null
  }
}

/**
 * Moves the dragged item into the slot under the pointer: the item whose [bounds] span the
 * pointer's x takes the dragged one's place in [order]. Nothing moves off every slot.
 */
internal fun moveToPointer(
  dragged: MutableState<String?>,
  order: MutableState<List<String>>,
  bounds: Map<String, Rect>,
  pointer: MutableState<Offset>,
) {
  val id = dragged.value ?: return
  val target = slotAt(order.value, bounds, pointer.value.x, except = id) ?: return
  val next = order.value.toMutableList()
  next.remove(id)
  next.add(order.value.indexOf(target), id)
  order.value = next
}

/**
 * A held press starts the drag: after the long-press time the item under [down] becomes
 * [dragged] with a long-press buzz, and each slot it moves into after that ticks.
 */
internal suspend fun dragHapticLoop(
  down: PointerInputChange,
  haptic: HapticFeedback,
  rowBounds: MutableState<Rect>,
  pointer: MutableState<Offset>,
  order: MutableState<List<String>>,
  bounds: Map<String, Rect>,
  dragged: MutableState<String?>,
) {
  delay(ViewConfiguration.getLongPressTimeout().toLong())
  val start = rowBounds.value.topLeft + down.position
  val id = slotAt(order.value, bounds, start.x) ?: return
  pointer.value = start
  dragged.value = id
  haptic.performHapticFeedback(HapticFeedbackType.LongPress)
  snapshotFlow { order.value }.drop(1).collect { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove) }
}

/** The item of [order] (other than [except]) whose [bounds] span [x]. */
private fun slotAt(order: List<String>, bounds: Map<String, Rect>, x: Float, except: String? = null): String? =
  order.firstOrNull { it != except && bounds[it]?.let { r -> x >= r.left && x <= r.right } == true }
