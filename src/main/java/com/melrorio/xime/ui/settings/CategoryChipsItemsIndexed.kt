/*
 * Adds custom phrase entries and pinned words to a lazy list, wrapping each in SettingsGroupRow
 * with its position and the list's size.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.melrorio.xime.viewmodel.CustomPhraseUiState
import com.melrorio.xime.viewmodel.CustomPhraseViewModel
import com.melrorio.xime.viewmodel.PinnedWord

private fun LazyListScope.customPhraseItems(
    state: CustomPhraseUiState,
    viewModel: CustomPhraseViewModel,
) {
    itemsIndexed(state.filteredEntries) { index, entry ->
        // Position of the entry in the unfiltered list
        val entryIndex = state.entries.indexOf(entry)
        // SettingsGroupRow gets the filtered position and size, while the entry row gets
        // entryIndex, which for equal entries is always the first match's index.
        SettingsGroupRow(index, state.filteredEntries.size) {
            CustomPhraseEntryRow(entryIndex, entry, viewModel)
        }
    }
}

private fun LazyListScope.pinnedWordItems(
    words: List<PinnedWord>,
    viewModel: CustomPhraseViewModel,
) {
    itemsIndexed(words) { index, word ->
        SettingsGroupRow(index, words.size) {
            PinnedWordRow(word, viewModel)
        }
    }
}
