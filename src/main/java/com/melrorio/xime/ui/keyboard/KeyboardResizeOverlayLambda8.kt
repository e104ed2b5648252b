package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal data class KeyboardResizeOverlayLambda8(
  val valueState: MutableState<Any?>,
  val progress: MutableFloatState,
  val frames: MutableState<List<Pair<String, Rect>>>,
  val framesHolder: MutableState<List<Pair<String, Rect>>>,
  val classId: Int,
) : Function0<Unit> {
  override operator fun invoke() {
    // Id 0 toggles floating mode; any other id clears the held value and progress and restores the saved list.
    when (classId) {
      // For id 0, valueState must hold a Boolean; the cast throws on null or on any other type.
      0 -> keyboardResizeOverlayLambda44SwitchFloating(valueState as MutableState<Boolean>, progress, frames, framesHolder, !(valueState.value as Boolean))
      else -> {
        // If the value is already null this does nothing, so progress and frames stay as they are.
        if (valueState.value != null) {
          valueState.value = null
          progress.floatValue = 0f
          framesHolder.value = frames.value
        }
      }
    }
  }
}
