/*
 * Draws one of three settings blocks in Compose, chosen by classId: a radio list of app languages,
 * a single button, or a radio list of other-audio choices. Both lists follow one pattern. Each
 * entry is a full-width clickable row whose radio button and row click call the same remembered
 * handler. The entry equal to languageState.value is shown selected and in medium weight. Every
 * click is passed on with the context, pendingState and languageState to a handler function
 * outside this class.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrorio.xime.R
import com.melrorio.xime.settings.AppLanguage
import com.melrorio.xime.speech.VoiceOtherAudio
import com.melrorio.xime.ui.i18n.Text

internal class SettingsComposableLambda(
    private val context: Context,
    private val pendingState: MutableState<Any?>,
    private val languageState: MutableState<Any?>,
    private val classId: Int
) {

    // classId selects the block: 0 = app language list, 1 = action button, else = other-audio list.
    @Composable
    fun Content() {
        when (classId) {
            0 -> {
                Column {
                    // One row per AppLanguage entry; its click handler is remembered per language
                    // and context, so the row and its radio button share one lambda across
                    // recompositions.
                    AppLanguage.entries.forEach { language ->
                        val onClick: () -> Unit = remember(language, context) {
                            { onAppLanguageClick(language, context, pendingState, languageState) }
                        }
                        // The whole row is the touch target, at least 52dp tall, and its test tag
                        // is "app-language:" followed by the entry's enum name.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 52.dp)
                                .clickable(onClick = onClick)
                                .testTag("app-language:" + language.name),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // languageState holds Any?, so an entry shows selected only when the
                            // state holds that exact AppLanguage; the same check picks the medium
                            // font weight below.
                            RadioButton(
                                selected = language == languageState.value,
                                onClick = onClick
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = label(language),
                                fontWeight = if (language == languageState.value)
                                    FontWeight.Medium
                                else
                                    FontWeight.Normal,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                    // The note sits under the list and comes from a string resource.
                    Text(
                        text = stringResource(R.string.settings_app_language_note),
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            1 -> {
                // Remembered on context only; the click goes to onSettingButtonClick with both
                // states.
                val onClick: () -> Unit = remember(context) {
                    { onSettingButtonClick(context, pendingState, languageState) }
                }
                Button(
                    onClick = onClick,
                    content = settingButtonContent
                )
            }

            else -> {
                Column {
                    // Same row pattern as the language list, but here languageState is compared
                    // with VoiceOtherAudio entries, so in this block it carries the chosen audio
                    // option.
                    VoiceOtherAudio.entries.forEach { audio ->
                        val onClick: () -> Unit = remember(audio, context) {
                            { onVoiceOtherAudioClick(audio, context, pendingState, languageState) }
                        }
                        // Test tags here use audio.id instead of the enum name.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 52.dp)
                                .clickable(onClick = onClick)
                                .testTag("voice-other-audio:" + audio.id),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = audio == languageState.value,
                                onClick = onClick
                            )
                            Spacer(Modifier.width(8.dp))
                            // audio.label is read directly, while the language rows go through
                            // label().
                            Text(
                                text = audio.label,
                                fontWeight = if (audio == languageState.value)
                                    FontWeight.Medium
                                else
                                    FontWeight.Normal,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                    // Unlike the language note, this hint is a fixed literal, not a string
                    // resource.
                    Text(
                        text = "暂停播放：有的应用说完后不会接着放，这时选「压低音量」。",
                        modifier = Modifier.padding(top = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
