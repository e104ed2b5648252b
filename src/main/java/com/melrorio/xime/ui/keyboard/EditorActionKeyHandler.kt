package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/**
 * Tap gestures of an editor action key. Presses always go to [EditorActionTapHandler];
 * long press and tap are only handled when [hasPlainPaste] is set.
 */
class EditorActionKeyHandler(
  private val hasPlainPaste: Boolean,
  private val plainPasteDelegate: MutableState<Boolean>,
  private val actionDelegate: MutableState<Boolean>,
  private val repeatable: Boolean,
  private val scope: CoroutineScope,
  private val pressedDelegate: MutableState<Boolean>,
) : PointerInputEventHandler {
  /**
   * Without plain paste, onTap and onLongPress are null, so only the press handler reacts; with
   * it, a tap sets the action flag and a long press sets the plain paste flag.
   */
  override suspend fun PointerInputScope.invoke() {
    detectTapGestures(
      onLongPress = if (hasPlainPaste) { { plainPasteDelegate.value = true } } else null,
      onPress = EditorActionTapHandler(
        repeatable, scope, hasPlainPaste, pressedDelegate, actionDelegate
      ),
      onTap = if (hasPlainPaste) { { actionDelegate.value = true } } else null,
    )
  }
}
