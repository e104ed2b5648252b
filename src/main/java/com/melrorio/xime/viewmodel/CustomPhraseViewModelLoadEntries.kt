/*
 * Inline helpers for CustomPhraseViewModel that load its custom phrases and start the task
 * returned by addEntryTask(3, vm).
 */
package com.melrorio.xime.viewmodel

import androidx.lifecycle.viewModelScope
import com.melrorio.xime.settings.PersonalDictManager
import kotlinx.coroutines.launch

@Suppress("NOTHING_TO_INLINE")
internal inline suspend fun loadCustomPhrasesFor(vm: CustomPhraseViewModel) =
    PersonalDictManager.loadCustomPhrases(vm.context, null)

@Suppress("NOTHING_TO_INLINE")
internal inline fun launchAddEntryTask(vm: CustomPhraseViewModel) {
    // The task runs in viewModelScope, so it is cancelled when the view model is cleared.
    vm.viewModelScope.launch(block = addEntryTask(3, vm))
}
