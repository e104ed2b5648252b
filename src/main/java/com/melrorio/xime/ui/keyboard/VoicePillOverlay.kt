/*
 * Draws the collapsed voice pill that stands in for the keyboard, filling the screen above a
 * bottom inset. It reads the UI state, theme palette and a stored resume preference, and from them
 * builds a language badge and the mode-switching actions. It then passes everything to
 * VoiceCollapsedPill together with callbacks that route taps, deletes, recording, toolbar moves
 * and bounds updates back into the service. The pill's "on screen" flag on the service is tied to
 * this composable's time in composition.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.melrorio.xime.service.InputUIState
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.service.expandKeyboardFromVoicePill
import com.melrorio.xime.service.keyboardBackdrop
import com.melrorio.xime.service.onVoicePillResumed
import com.melrorio.xime.service.toggleVoiceRecording
import com.melrorio.xime.service.updateVoicePillBounds
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.KeyboardPalette

@Composable
fun VoicePillOverlay(
    bottomInset: Int,
    service: XimeInputMethodService,
    isDarkTheme: Boolean,
    s: InputUIState,
    palette: KeyboardPalette,
    backgroundColor: Color,
    colorScheme: KeyboardColorScheme,
) {
    // bottomInset is read as a dp count, so 48 lifts the pill 48.dp above the bottom edge.
    Box(
        modifier =
            Modifier
                .fillMaxSize(
                    1.0f,
                ).padding(bottom = bottomInset.dp),
    ) {
        // Raises voicePillOnScreen for exactly as long as this overlay stays in composition. The
        // Unit key means the effect never restarts on recomposition, and onDispose always resets
        // the flag.
        DisposableEffect(Unit) {
            service.voicePillOnScreen = true
            onDispose {
                service.voicePillOnScreen = false
            }
        }
        val prefs = rememberKeyboardInputPreferences(isDarkTheme)
        // The remember block reads the stored flag only on first composition. After that, only the
        // toggle callback passed below changes it, and that callback updates this state and the
        // stored value together.
        val sttPillResume =
            remember {
                // If the key has never been written, the pill starts with resume turned off.
                mutableStateOf(
                    service
                        .getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                        .getBoolean("stt_pill_resume", false),
                )
            }
        // This one value drives both the pill's frosted flag and the backdrop lambda, so the two
        // always agree.
        val frostedGlass = prefs.frostedGlass
        // Short label on the pill for the active input language
        val languageBadge =
            if (s.isAsciiMode || s.inputProfile.language == InputLanguage.ENGLISH) {
                "EN"
            } else {
                // The badge is chosen by the enum's ordinal, so reordering InputLanguage changes
                // which badge the first two entries show. Any other language uses its
                // LetterLanguage badge, or its display name if it has none.
                when (s.inputProfile.language.ordinal) {
                    0 -> "\u4e2d"
                    1 -> "\u3042"
                    else ->
                        LetterLanguage.of(s.inputProfile.language)?.badge
                            ?: s.inputProfile.language.displayName
                }
            }
        // No extra schemas are passed, so the list holds only what InputModes derives from
        // s.schemas. In ASCII mode "__xime_english" is the current id. An address field passes the
        // real schema as the ASCII-region id, and any other field passes null.
        val keyboardActions =
            KeyboardInputActions(
                modeSchemaIds =
                    InputModes.available(
                        s.schemas,
                        emptyList(),
                    ).map { it.schemaId },
                currentSchemaId = if (s.isAsciiMode) "__xime_english" else s.currentSchemaId,
                currentAsciiRegionSchemaId = if (s.isAddressField) s.currentSchemaId else null,
                onModeSelected = { schemaId -> service.selectInputLayout(schemaId) },
            )
        // Arguments are positional, so their order must match VoiceCollapsedPill's parameters.
        // Each callback is a lambda, so it reaches the service only when the user acts.
        VoiceCollapsedPill(
            s.isVoiceMode,
            service.voicePillAutoResumed.value,
            { service.onVoicePillResumed() },
            languageBadge,
            keyboardActions,
            { service.expandKeyboardFromVoicePill() },
            { service.toggleVoiceRecording() },
            { service.toggleInputMode() },
            { service.deleteBackward() },
            prefs.deleteRepeatSpeed.intervalMs,
            sttPillResume.value,
            { enabled ->
                sttPillResume.value = enabled
                // The in-memory state changes first so the pill redraws at once, while apply()
                // writes the preference in the background.
                service
                    .getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("stt_pill_resume", enabled)
                    .apply()
            },
            backgroundColor,
            palette.candidateText,
            palette.selectedText,
            palette.accent,
            frostedGlass,
            { keyboardBackdrop(colorScheme, isDarkTheme, backgroundColor, frostedGlass) },
            { bounds -> service.updateVoicePillBounds(bounds) },
            service.hardwareToolbarPositionFor(s.hardwareOptions),
            { position -> service.moveHardwareToolbar(position) },
            s.hardwareOptions.dockAtEdge,
            { dockAtEdge -> service.setHardwareToolbarDockAtEdge(dockAtEdge) },
        )
    }
}
