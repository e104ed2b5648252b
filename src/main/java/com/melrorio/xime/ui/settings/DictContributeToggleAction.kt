/*
 * Click callbacks that each flip one piece of selection state: a word into or out of a set, or a
 * single chosen input language.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContributionRules.Word
import com.melrorio.xime.settings.InputLanguage

internal class DictContributeToggleAction(
    private val checked: Boolean,
    private val value: Word,
    private val state: MutableState<Set<Word>>,
) : () -> Unit {
    override fun invoke() {
        // When checked is true the word is added, so clicking a checked row moves it into the
        // unchecked set, and the reverse.
        state.value = if (checked) state.value + value else state.value - value
    }
}

// Selects the language, or clears the selection when it is already checked.
internal class InputLanguageSelectAction(
    private val checked: Boolean,
    private val language: InputLanguage,
    private val state: MutableState<InputLanguage?>,
) : () -> Unit {
    override fun invoke() {
        state.value = if (!checked) language else null
    }
}
