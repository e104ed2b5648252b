/*
 * Checkbox callback that moves one word into or out of the shared unchecked set.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContributionRules.Word

internal class DictContributeCheckedChange(
    private val checked: Boolean,
    private val word: Word,
    private val unchecked: MutableState<Set<Word>>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // The constructor's checked flag sets the direction: a checked word is added to unchecked,
        // an unchecked one is removed.
        unchecked.value = if (checked) unchecked.value + word else unchecked.value - word
    }
}
