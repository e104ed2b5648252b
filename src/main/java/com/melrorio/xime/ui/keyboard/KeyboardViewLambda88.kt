/*
 * Runs an optional action first. Then kind 0 toggles the single-character filter, while kind 1
 * dismisses the clipboard preview and opens the clipboard overlay at 0.
 */
package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.viewmodel.KeyboardViewModel

class KeyboardViewLambda88 private constructor(
    private val kind: Int,
    private val function: (() -> Unit)?,
    private val model: KeyboardViewModel,
    private val callbacks: KeyboardCallbacks,
) : () -> Unit {

  /**
   * Argument order alone picks the kind. Callbacks before model gives kind 1, and model before
   * callbacks gives kind 0.
   */
  constructor(function: () -> Unit, callbacks: KeyboardCallbacks, model: KeyboardViewModel) :
      this(1, function, model, callbacks)

  constructor(function: (() -> Unit)?, model: KeyboardViewModel, callbacks: KeyboardCallbacks) :
      this(0, function, model, callbacks)

  override fun invoke() {
    when (kind) {
      0 -> {
        function?.invoke()
        // Toggle the single-character filter.
        val filter = model._singleCharFilter
        filter.value = !filter.value
        // The public flag is read after the toggle. So onSingleCharFilterOn fires only when that
        // read is true, and not when the filter is switched off.
        if (model.singleCharFilter.value) {
          val onSingleCharFilterOn = callbacks.onSingleCharFilterOn
          if (onSingleCharFilterOn != null) {
            onSingleCharFilterOn.invoke()
          }
        }
      }

      else -> {
        // Only the kind-1 constructor leads here, and it takes a non-null function.
        function!!.invoke()
        val onDismissClipboardPreview = callbacks.onDismissClipboardPreview
        if (onDismissClipboardPreview != null) {
          onDismissClipboardPreview.invoke()
        }
        model.showOverlay(OverlayRoute.Clipboard(0))
      }
    }
  }
}
