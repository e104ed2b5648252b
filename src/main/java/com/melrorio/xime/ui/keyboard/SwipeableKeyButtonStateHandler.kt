/*
 * Swipe callback that, on each swipe state update, recomputes the key's flick preview, records
 * whether the gesture is a long press, and forwards the preview along with this key's bounds and
 * label to the shared preview handler.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState

class SwipeableKeyButtonStateHandler(
  private val keyPreviewEnabled: Boolean,
  private val sharedPreviewState: MutableState<String?>,
  private val previewState: MutableState<KeyFlickPreview?>,
  private val longPressState: MutableState<Boolean>,
  private val onForwardPreview: (String?, LiveBounds) -> Unit,
  private val bounds: LiveBounds,
  private val label: String?,
  private val forwardedPreviewState: MutableState<String?>,
) : (SwipeState) -> Unit {
  override fun invoke(swipeState: SwipeState) {
    previewState.value = keyPreview(keyPreviewEnabled, sharedPreviewState, swipeState)
    longPressState.value = swipeState.isLongPress
    forwardPreview(onForwardPreview, bounds, label, sharedPreviewState, forwardedPreviewState, swipeState)
  }
}
