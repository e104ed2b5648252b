/*
 * Accepts a value only if it is an InputMethodService; null gives false.
 */
package com.melrorio.xime.ui.menubar

import android.inputmethodservice.InputMethodService

object InputMethodServiceFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is InputMethodService
}
