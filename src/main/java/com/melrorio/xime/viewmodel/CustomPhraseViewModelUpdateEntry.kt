/*
 * Replaces the entry at a given index, saves the list, merges the change into the live UI state
 * and then moves its pin.
 */
package com.melrorio.xime.viewmodel

import com.melrorio.xime.settings.DictEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updateEntryWork(
    vm: CustomPhraseViewModel,
    index: Int,
    word: String,
    code: String,
    weight: Int?,
    place: Int?,
) {
    val oldState = vm._uiState.value
    val updated = oldState.entries.toMutableList()
    // An index outside the list does nothing at all: nothing is saved and no pin changes.
    if (index >= 0 && index < updated.size) {
        val old = updated[index]
        val newEntry = DictEntry(weight = weight, word = word.replace("\r\n", "\n").replace('\r', '\n').replace('\n', '\u2028').replace('\t', ' '), code = code)
        updated[index] = newEntry

        // Persist the updated list
        withContext(Dispatchers.IO) { vm.addEntryTask(updated) }

        // Update UI state
        while (true) {
            val cur = vm._uiState.value
            val merged = cur.entries.toMutableList()
            // The state may have changed while saving, so the old entry is looked for at the same
            // index first and then by equality. If it is not found, the list is kept but the
            // search results are still recomputed.
            val at = if (merged.getOrNull(index) == old) index else merged.indexOf(old)
            if (at >= 0) merged[at] = newEntry
            val newState = cur.copy(
                entries = merged,
                searchResults = CustomPhraseViewModel.filterEntries(cur.searchQuery, merged),
            )
            // If another writer replaced the state after it was read, the merge is tried again on
            // the newer value.
            if (vm._uiState.compareAndSet(cur, newState)) break
        }

        withContext(Dispatchers.IO, addEntryTask(4, vm))

        // Apply rime place
        vm.applyPlace(old, newEntry, place)
    }
}
