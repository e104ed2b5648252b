/*
 * Watches the pointer that went down at a given change to decide whether it stays pressed, still
 * and inside the node. holdLasts runs that watch under a timeout and counts the timeout firing as
 * success.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange

private class FloatingLockHoldLasts(private val down: PointerInputChange) {
  /**
   * Never returns true. It loops while the single pointer stays pressed, within touch slop and
   * within bounds. It returns false on a second pointer, another id, a consumed change, a slip
   * past slop or leaving the node, or a lift.
   */
  suspend fun AwaitPointerEventScope.awaitHeld(): Boolean {
    val coroutine = this
    while (true) {
      val change =
        awaitPointerEvent(PointerEventPass.Initial).changes.singleOrNull() ?: return false
      if (change.id != down.id || change.isConsumed) return false
      if ((change.position - down.position).getDistance() > coroutine.viewConfiguration.touchSlop)
        return false
      if (
        change.position.x < 0f ||
          change.position.x > coroutine.size.width.toFloat() ||
          change.position.y < 0f ||
          change.position.y > coroutine.size.height.toFloat()
      )
        return false
      if (!change.pressed) {
        // A lift at or after the long-press timeout is consumed before returning false; an earlier
        // lift is left unconsumed.
        if (change.uptimeMillis - down.uptimeMillis >= coroutine.viewConfiguration.longPressTimeoutMillis) {
          change.consume()
        }
        return false
      }
    }
  }

  /**
   * Returns true once the pointer is gone, lifted or beyond touch slop.
   */
  suspend fun AwaitPointerEventScope.awaitMoved(): Boolean {
    val coroutine = this
    while (true) {
      val change =
        awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id }
      if (
        change == null ||
          !change.pressed ||
          (change.position - down.position).getDistance() > coroutine.viewConfiguration.touchSlop
      ) {
        return true
      }
    }
  }

  /**
   * Returns true, and consumes the lift, only if the pointer is released without being consumed or
   * leaving touch slop first. Reads the Main pass.
   */
  suspend fun AwaitPointerEventScope.awaitReleased(): Boolean {
    val coroutine = this
    while (true) {
      val change = awaitPointerEvent(PointerEventPass.Main).changes.firstOrNull { it.id == down.id }
      if (change == null) return false
      if (!change.pressed) {
        change.consume()
        return true
      }
      if (
        !change.isConsumed &&
          (change.position - down.position).getDistance() <= coroutine.viewConfiguration.touchSlop
      ) {
        continue
      }
      return false
    }
  }
}

/** True when the finger put down at [down] is held still on the node for [millis] ms. */
internal suspend fun AwaitPointerEventScope.holdLasts(down: PointerInputChange, millis: Long): Boolean =
  withTimeoutOrNull(millis) { with(FloatingLockHoldLasts(down)) { awaitHeld() } } == null
