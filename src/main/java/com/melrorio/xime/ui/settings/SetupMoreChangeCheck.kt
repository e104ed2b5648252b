/*
 * For kind 0, compares the current choices inside facts with the selected ones. If both exist and
 * differ, it stores a pending change set; in every other case it runs body. Any other kind passes
 * body and the three states to DoublePinyinSettingsContent$back instead.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.model.SetupMoreFacts
import okhttp3.internal.Tags

private class SetupMoreChangeCheck(
    private val kind: Int,
    private val facts: MutableState<Any?>,
    private val selected: MutableState<Any?>,
    private val pending: MutableState<Any?>,
    private val body: () -> Unit
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // A null facts value or a null current both give null here, which skips the
                // comparison and runs body.
                val currentFacts = (facts.value as SetupMoreFacts?)?.current
                val selectedChoices = selected.value as SetupMoreChoices?
                // Unsaved changes are shown for confirmation instead of leaving right away
                if (
                    currentFacts != null &&
                    selectedChoices != null &&
                    currentFacts != selectedChoices
                ) {
                    // body is not run on this path, so leaving waits until pending is handled
                    // elsewhere.
                    pending.value = Tags.changes(currentFacts, selectedChoices)
                } else {
                    body()
                }
            }
            else -> DoublePinyinSettingsScreenKt.`DoublePinyinSettingsContent$back`(body, facts, selected, pending)
        }
    }
}
