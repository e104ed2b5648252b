/*
 * Records where a key sits once layout coordinates arrive. The bounds are converted through the
 * drag space, stored in the shared Rect state, and registered with the shift-slide targets under
 * value, for every classId.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

internal class T9KeyboardLayoutLambda71(
  private val space: KeyDragSpace,
  private val targets: ShiftSlideTargets,
  private val value: Any?,
  private val state: MutableState<Rect>,
  private val classId: Int,
) : Function1<LayoutCoordinates, Unit> {
  override fun invoke(coordinates: LayoutCoordinates) {
    when (classId) {
      0 -> {
        state.value = space.bounds(coordinates)
        // Reads back the Rect just written, so the targets and the state hold the same bounds.
        targets.putEnter(value, state.value)
      }
      else -> {
        state.value = space.bounds(coordinates)
        targets.putEnter(value, state.value)
      }
    }
  }
}
