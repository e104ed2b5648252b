/*
 * Requests focus on the held EditText when run, so the request can be posted and carried out
 * later.
 */
package com.melrorio.xime.ui.keyboard

import android.widget.EditText

internal class ToolPanelFocusRunnable(private val `$editText`: EditText, private val `$classId`: Int) : Runnable {
    override fun run() {
      when (`$classId`) {
        0 -> `$editText`.requestFocus()
        else -> `$editText`.requestFocus()
      }
    }
}
