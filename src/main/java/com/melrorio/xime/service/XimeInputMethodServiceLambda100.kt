/*
 * Supplies the keyboard's composable content: a box that fills the available space and is raised
 * by bottomPadding dp, with XimeInputMethodServiceLambda111 content inside built from the stored
 * state, preferences and colours.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.KeyboardPalette

class XimeInputMethodServiceLambda100(
    val bottomPadding: Int,
    val service: XimeInputMethodService,
    val uiState: InputUIState,
    val flag: Boolean,
    val preferences: KeyboardInputPreferences,
    val palette: KeyboardPalette,
    val colorValue: Long,
    val colorScheme: KeyboardColorScheme
) {
    @Composable
    operator fun invoke() {
        BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(bottom = bottomPadding.dp)) {
            // Receives the BoxWithConstraints scope, so the inner content can size itself from the
            // padded box's constraints.
            XimeInputMethodServiceLambda111(service, uiState, flag, preferences, palette, colorValue, colorScheme)(this)
        }
    }
}
