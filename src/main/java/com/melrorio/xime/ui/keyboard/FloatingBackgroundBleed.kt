package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Background bleed of a floating keyboard in pixels, with a flag telling whether
 * the bleed has been consumed.
 */
class FloatingBackgroundBleed(val px: Int) {
  /**
   * Held in Compose state so readers recompose when it changes.
   */
  var consumed by mutableStateOf(false)
}
