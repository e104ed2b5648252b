/*
 * Works out the sizing for the letter keyboard and passes it to KeyboardKeySpacingScope, which
 * lays out the supplied content. The sizing is the column count from the rows, a row height, a
 * width scale, the qwerty spacing and the wide-key preference, used with the Qwerty visual policy.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.viewmodel.KeyboardUiState

@Composable
private fun BoxWithConstraintsScope.LetterKeyboard(
    rows: List<List<KeyboardKey>>,
    includeSideKeys: Boolean,
    keyGap: Dp,
    scaleToFit: Boolean,
    targetWidth: Dp,
    hPadding: Dp,
    uiState: KeyboardUiState,
    content: @Composable () -> Unit,
) {
    val modifier = Modifier.fillMaxSize()
    val columns = letterKeyboardColumns(rows, includeSideKeys)
    val rowHeight = 4.dp + keyGap
    var widthScale = 1f
    if (scaleToFit) {
        var available = maxWidth - hPadding * 2f
        // Flooring at 1dp keeps the divisor below above zero when the padding takes up the whole
        // width.
        if (available < 1.dp) {
            available = 1.dp
        }
        // This equals the target width plus the padding difference, divided by the padded width.
        // For example, with maxWidth 400dp, hPadding 10dp and targetWidth 350dp, available is 380
        // and the scale is 330/380 ≈ 0.87. The clamp means a target wider than the box never
        // enlarges the keys.
        widthScale = ((targetWidth - maxWidth + available) / available).coerceIn(0.1f, 1f)
    }
    val isFloatingMode = uiState.isFloatingMode
    val spacing = KeysConfigHelper.keyboardKeyConfig.spacingFor("qwerty")
    // Wide keys are not applied while the keyboard is scaled to fit.
    val wideKeys = LocalKeyboardInputPreferences.current.wideKeys && !scaleToFit
    KeyboardKeySpacingScope(
        modifier = modifier,
        columns = columns,
        rowHeight = rowHeight,
        widthScale = widthScale,
        visualPolicy = KeyVisualPolicy.Qwerty,
        isFloatingMode = isFloatingMode,
        applyKeyScale = true,
        spacing = spacing,
        wideKeys = wideKeys,
        content = content,
    )
}
