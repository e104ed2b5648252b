/*
 * Maps hardware key codes to candidate actions. Unshifted digits pick a candidate, and the
 * comma/period, minus/equals and bracket pairs page only where the options turn them on.
 */
package com.melrorio.xime.ui.theme

import android.view.KeyEvent
import com.melrorio.xime.settings.HardwareKeyboardOptions

fun compositionIsAllCapitals(composition: String?): Boolean {
    return !composition.isNullOrEmpty() && composition.all { it in 'A'..'Z' }
}

/**
 * Keys 1 to 9 give indices 0 to 8, so KEYCODE_3 gives 2, and 0 gives 9. Shifted or other keys give
 * null.
 */
fun hardwareCandidateDigitIndex(keyCode: Int, shifted: Boolean): Int? {
    if (shifted) return null
    return when (keyCode) {
        in KeyEvent.KEYCODE_1..KeyEvent.KEYCODE_9 -> keyCode - KeyEvent.KEYCODE_1
        KeyEvent.KEYCODE_0 -> 9
        else -> null
    }
}

/**
 * Returns -1 to page back, 1 to page forward and 0 for no paging.
 */
fun hardwareCandidatePageDirection(keyCode: Int, shifted: Boolean, options: HardwareKeyboardOptions): Int {
    val pageCommaPeriod = options.pageCommaPeriod
    val pageMinusEquals = options.pageMinusEquals
    val pageBrackets = options.pageBrackets
    if (shifted) return 0
    return when (keyCode) {
        KeyEvent.KEYCODE_COMMA -> if (pageCommaPeriod) -1 else 0
        KeyEvent.KEYCODE_PERIOD -> if (pageCommaPeriod) 1 else 0
        KeyEvent.KEYCODE_MINUS -> if (pageMinusEquals) -1 else 0
        KeyEvent.KEYCODE_EQUALS -> if (pageMinusEquals) 1 else 0
        KeyEvent.KEYCODE_LEFT_BRACKET -> if (pageBrackets) -1 else 0
        KeyEvent.KEYCODE_RIGHT_BRACKET -> if (pageBrackets) 1 else 0
        else -> 0
    }
}
