/*
 * Runs one of several click actions chosen by `$params`, casting `$preserveUser` to the type that
 * case expects; an object of the wrong type fails with ClassCastException only when clicked. Cases
 * 0 and the default call a Boolean callback with true, the default reading it from a MutableState
 * at click time. Case 1 clears a field's text, 2 shows or hides a dropdown, and 3 toggles password
 * masking.
 */
package com.melrorio.xime.ui.keyboard

import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.compose.runtime.MutableState
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate
import com.google.android.material.textfield.PasswordToggleEndIconDelegate

internal class ToolPanelClickListener(
  private val `$params`: Int,
  private val `$preserveUser`: Any?,
) : View.OnClickListener {
  override fun onClick(
        view: View,
    ) {
      when (`$params`) {
        0 -> (`$preserveUser` as (Boolean) -> Unit).invoke(true)
        1 ->         (`$preserveUser` as ClearTextEndIconDelegate).apply { 
          // If the delegate has no EditText attached, the click does nothing.
          val editText = editText ?: return
          
          val text = editText.text
          
          if (view.hasFocus()) {
            this.editText!!.requestFocus()
          }
          text?.clear()
          
          refreshIconState()
         }
        2 -> (`$preserveUser` as DropdownMenuEndIconDelegate).showHideDropdown()
        3 -> (`$preserveUser` as PasswordToggleEndIconDelegate).apply { 
          val editText = editText ?: return
          val savedSelection = editText.selectionEnd
          val showPassword = editText != null && (editText.transformationMethod is PasswordTransformationMethod)
          editText.transformationMethod = if (showPassword) null else PasswordTransformationMethod.getInstance()
          // The cursor end is read before the swap and set again after it; selectionEnd is
          // negative when there is no selection, and then nothing is restored.
          if (savedSelection >= 0) {
            this.editText!!.setSelection(savedSelection)
          }
          refreshIconState()
         }
        else -> ((`$preserveUser` as MutableState<(Boolean) -> Unit>).value).invoke(true)
      }
    }
}
