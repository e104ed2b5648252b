/*
 * Serves as a (Composer, Int) callback that renders ForgetLearningConfirm again from the twelve
 * values captured at construction, handing it the given composer. The changed argument passed to
 * invoke is not forwarded; the callee instead receives a mask from updateChangedFlags(1).
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

/** Recomposes [ForgetLearningConfirm] with the arguments it was first called with. */
class ForgetLearningConfirmRestart(
    val text: String,
    val detail: String,
    val modifier: Modifier,
    val onDismiss: () -> Unit,
    val onConfirm: () -> Unit,
    val selected: Boolean?,
    val onToggle: () -> Unit,
    val options: List<String>,
    val onOptionSelected: (String) -> Unit,
    val selectedIndex: Int,
    val itemCount: Int,
    val onExtra: () -> Unit,
    flags: Int,
    val classId: Int
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                // The mask is recomputed from the constant 1 on every invocation, so the callee
                // gets the same flags no matter what changed bits the caller supplies.
                val updateChangedFlags = updateChangedFlags(1)
                ForgetLearningConfirm(
                    text, detail, modifier, onDismiss, onConfirm, selected, onToggle, options,
                    onOptionSelected, selectedIndex, itemCount, onExtra, composer, updateChangedFlags
                )
            }
            else -> {
                val updateChangedFlags = updateChangedFlags(1)
                ForgetLearningConfirm(
                    text, detail, modifier, onDismiss, onConfirm, selected, onToggle, options,
                    onOptionSelected, selectedIndex, itemCount, onExtra, composer, updateChangedFlags
                )
            }
        }
    }
}
