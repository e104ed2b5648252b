/*
 * Adapts a one-argument callback onto editPreedit, which gets the same callbacks and three states
 * each time. Kind 0 treats the value as an Int cursor, and any other kind treats it as nullable
 * String text.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.rime.PinyinEditSession

private class KeyboardViewPreeditEdit(
    private val callbacks: KeyboardCallbacks,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val indexState: MutableIntState,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * The casts below are unchecked because of type erasure, so a state holding another type is
     * not caught here but only when its value is later read as the expected type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        val firstState = firstState as MutableState<PinyinEditSession?>
        val secondState = secondState as MutableState<String?>
        when (kind) {
            0 -> {
                // Kind 0 requires an Int; null or any other type throws ClassCastException.
                val cursor = value as Int
                editPreedit(callbacks, firstState, secondState, indexState, cursor = cursor)
            }
            else -> {
                // Any other kind accepts a String or null, which is passed on as text.
                val text = value as String?
                editPreedit(callbacks, firstState, secondState, indexState, text = text)
            }
        }
    }
}
