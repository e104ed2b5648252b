/*
 * Draws the up and down symbol text fields, each optionally followed by a follow-width toggle row,
 * and then a letter swipe editor when a letter map is present. The caller owns every state passed
 * in. Each recomposition reads the current values, and each edit writes straight back into the
 * same states, so the caller always sees the latest text, toggles and letters. The follow-width
 * hint under a label depends only on upFollow or downFollow. The toggle row under a field depends
 * only on whether upFollowWidth or downFollowWidth is non-null, so the hint and the row can appear
 * without each other.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melrorio.xime.R
import com.melrorio.xime.ui.i18n.Text

/** Up/down symbol fields, their follow-width toggles and the letter swipe editor of the symbol editor. */
internal class QwertySymbolEditorSlot(
    private val upSupportingText: String?,
    private val downSupportingText: String?,
    private val upLabel: String,
    private val downLabel: String,
    private val letterTitle: String?,
    private val upState: MutableState<String>,
    private val followUpState: MutableState<Boolean>,
    private val downState: MutableState<String>,
    private val followDownState: MutableState<Boolean>,
    private val upFollow: Boolean,
    private val downFollow: Boolean,
    private val upFollowWidth: Boolean?,
    private val downFollowWidth: Boolean?,
    private val letterState: MutableState<Map<String, String>?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Every keystroke replaces upState with the full field text, so the
                            // state and the field never drift apart.
                            OutlinedTextField(
                                value = upState.value,
                                onValueChange = { upState.value = it },
                                label = {
                                    Column {
                                        Text(upLabel)
                                        // Only this hint depends on upFollow; whether the toggle
                                        // row below is drawn is decided separately.
                                        if (upFollow) {
                                            Text(
                                                text = stringResource(R.string.follow_width_hint),
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                    }
                                },
                                placeholder = { Text("↑") },
                                supportingText = upSupportingText?.let { { Text(it) } },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().testTag("symbol-editor-up"),
                            )
                            // Only whether upFollowWidth is null matters here; its Boolean value
                            // is never read, and the toggle's checked value comes from
                            // followUpState instead.
                            if (upFollowWidth != null) {
                                // The row receives the current up text and toggle value, and
                                // writes toggles back into followUpState.
                                FollowWidthRow(
                                    upState.value,
                                    followUpState.value,
                                    "symbol-editor-up-follow",
                                ) { followUpState.value = it }
                            }

                            // Mirrors the up field for the down symbol, with its own state, label,
                            // placeholder and test tag.
                            OutlinedTextField(
                                value = downState.value,
                                onValueChange = { downState.value = it },
                                label = {
                                    Column {
                                        Text(downLabel)
                                        if (downFollow) {
                                            Text(
                                                text = stringResource(R.string.follow_width_hint),
                                                style = MaterialTheme.typography.bodySmall,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            )
                                        }
                                    }
                                },
                                placeholder = { Text("↓") },
                                supportingText = downSupportingText?.let { { Text(it) } },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth().testTag("symbol-editor-down"),
                            )
                            // As with the up row, a non-null downFollowWidth shows the row, and
                            // followDownState holds the toggle value.
                            if (downFollowWidth != null) {
                                FollowWidthRow(
                                    downState.value,
                                    followDownState.value,
                                    "symbol-editor-down-follow",
                                ) { followDownState.value = it }
                            }

                            // A null map hides the letter editor entirely, while an empty map
                            // still shows it.
                            val currentLetters = letterState.value
                            if (currentLetters != null) {
                                // Each edit builds a new map from the letters read in this
                                // composition, replacing any existing entry for the same key. For
                                // example, {q=1} plus (q to !) gives {q=!}. Assigning the new
                                // instance is what triggers recomposition.
                                LetterSwipeEditor(letterTitle, currentLetters) { key, symbol ->
                                    letterState.value = currentLetters + (key to symbol)
                                }
                            }
        }
    }
}
