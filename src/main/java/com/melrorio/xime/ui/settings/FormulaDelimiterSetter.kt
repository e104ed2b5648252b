/*
 * A callable that writes one fixed delimiter into the shared keyboard preferences state and
 * persists it.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melrorio.xime.ui.keyboard.FormulaDelimiter
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.save

/**
 * 把 formulaDelimiter 设为给定值并保存偏好。
 */
internal class FormulaDelimiterSetter(
    private val delimiter: FormulaDelimiter,
    private val context: Context,
    private val state: MutableState<KeyboardInputPreferences>,
) : () -> Unit {
    override fun invoke() {
        // Assigning a fresh copy instead of mutating in place is what lets Compose readers of
        // state notice the change.
        state.value = state.value.copy(formulaDelimiter = delimiter)
        // Saves the value just assigned, so it must stay after the copy.
        state.value.save(context)
    }
}
