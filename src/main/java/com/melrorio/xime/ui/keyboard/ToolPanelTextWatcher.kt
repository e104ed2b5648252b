/*
 * After every edit, passes the whole current text to the callback, with a null Editable sent as an
 * empty string. The other two hooks do nothing.
 */
package com.melrorio.xime.ui.keyboard

import android.text.Editable
import android.text.TextWatcher

internal class ToolPanelTextWatcher(private val `$pendingRawInput`: (String) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
      `$pendingRawInput`(s?.toString().orEmpty())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
