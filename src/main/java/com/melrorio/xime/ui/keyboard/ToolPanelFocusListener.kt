/*
 * Passes focus changes to the callback, except that losing focus is ignored while `$preserveUser`
 * is true.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View

internal class ToolPanelFocusListener(private val `$preserveUser`: Boolean, private val `$lastSyncMessage`: (Boolean) -> Unit) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
      if (!hasFocus && `$preserveUser`) return
      `$lastSyncMessage`(hasFocus)
    }
}
