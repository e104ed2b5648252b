/*
 * Builds the release callback of an exclusive key gesture. The callback fires a tap only if no
 * earlier step has already handled the gesture, cancelled it, lifted, moved, opened a menu or
 * long-pressed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.Job

fun ExclusiveKeyGestureCallback(
  handled: Ref.BooleanRef,
  canceled: Ref.BooleanRef,
  up: Ref.BooleanRef,
  moved: Ref.BooleanRef,
  menu: Ref.ObjectRef<*>,
  longPressed: Ref.BooleanRef,
  allowLongPress: Boolean,
  swipeArmed: Ref.BooleanRef,
  change: PointerInputChange,
  startX: Ref.FloatRef,
  startY: Ref.FloatRef,
  coroutine: AwaitPointerEventScope,
  tapOnly: Boolean,
  actions: KeyGestureActions,
  slop: Float,
  outcome: Ref.IntRef,
  longPressJob: Job?,
): () -> Unit = {
  if (!handled.element && !canceled.element && !up.element && !moved.element && menu.element == null && !longPressed.element) {
    // When long press is allowed and a swipe is armed, glideDriftIsTap judges the drift from the
    // start point against the key size and touch slop. Otherwise a free-direction key always
    // counts as a tap, and any other key counts only if its horizontal drift stays under slop.
    val drift = if (allowLongPress && swipeArmed.element) glideDriftIsTap(
      change.position,
      Offset(startX.element, startY.element),
      coroutine.size.width,
      coroutine.size.height,
      coroutine.viewConfiguration.touchSlop,
      tapOnly,
    ) else {
      actions.freeDirection || abs(startX.element - change.position.x) < slop
    }
    if (drift) {
      // Marking the gesture handled and cancelling the pending long-press job stops that job from
      // also acting after the tap.
      handled.element = true
      outcome.element = 3
      longPressJob?.cancel()
      actions.onTap()
      actions.onPreview(SwipeState())
    }
  }
}
