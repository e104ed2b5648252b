/*
 * Dispatches the training screen's dialog and button actions by classId, using one state captured
 * at construction. For most ids that state is a Boolean dialog flag that is cleared before acting.
 * For id 1 it is a String that gets emptied, and for id 2 a String read as pasted text. The
 * actions write preferences and reset a bank position, emit a message, export, or launch
 * view-model work in its scope.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.handwriting.training.ContributePromptDeck
import com.melrorio.xime.handwriting.training.HandwritingContribution
import com.melrorio.xime.handwriting.training.TrainingBank
import kotlinx.coroutines.launch

class HandwritingTrainingScreenLambda19(
    private val model: HandwritingTrainingViewModel,
    private val state: MutableState<*>,
    private val classId: Int,
) : Function0<Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                (state as MutableState<Boolean>).value = false
                // The refresh runs asynchronously after the flag is already cleared.
                model.viewModelScope.launch { model.refreshPrompts() }
            }
            1 -> {
                (state as MutableState<String>).value = ""
                val application = model.application
                // The preference key that is blanked depends on the model's current choice. The
                // position for that same choice is then reset to 0 before the Contribute bank is
                // reselected.
                if (model.choice == ContributePromptDeck.Choice.Paragraph) {
                    application.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE).edit()
                        .putString("paragraph_text", "").apply()
                } else {
                    application.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE).edit()
                        .putString("own_text", "").apply()
                }
                HandwritingContribution.setPosition(application, model.choice, 0)
                model.selectBank(TrainingBank.Contribute)
            }
            2 -> {
                val value = state.value as String
                val store = model.store
                val text = value.trim()
                // When ContributePromptDeck.paragraph gives an empty result for the trimmed text,
                // only a message is shown and the stored text bank is left untouched.
                if (ContributePromptDeck.paragraph(text).isEmpty()) {
                    // tryEmit does not suspend; if the events flow cannot take the message, it is
                    // dropped.
                    model._events.tryEmit(TrainingEvent.Message("先粘贴或输入一段话"))
                } else {
                    // The trimmed text and position 0 are both stored before selectBank runs.
                    store.prefs.edit().putString("text_bank", text).apply()
                    val bank = TrainingBank.Text
                    store.setPosition(bank, 0)
                    model.selectBank(bank)
                }
            }
            3 -> {
                (state as MutableState<Boolean>).value = false
                model.export(false)
            }
            4 -> {
                (state as MutableState<Boolean>).value = false
                // Skipping only happens with a current prompt. The prompt is read before
                // launching, so the coroutine works on that prompt.
                val current = model._state.value.current
                if (current != null) {
                    model.viewModelScope.launch { model.skipPrompt(current) }
                }
            }
            5 -> {
                (state as MutableState<Boolean>).value = false
                model.export(false)
            }
            6 -> {
                (state as MutableState<Boolean>).value = false
                model.export(true)
            }
            else -> {
                (state as MutableState<Boolean>).value = false
                // Progress is cleared asynchronously after the dialog flag is closed.
                model.viewModelScope.launch { model.clearProgress() }
            }
        }
    }
}
