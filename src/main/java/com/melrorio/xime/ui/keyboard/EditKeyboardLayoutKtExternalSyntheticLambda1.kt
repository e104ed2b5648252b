/*
 * Wraps the keyboard edit panel in a Compose layer. It remembers a pressed flag and reports null
 * through onChange when the panel leaves composition. It also supplies the key corner radius and
 * shadow settings as composition locals. It then composes
 * EditKeyboardLayoutKtExternalSyntheticLambda4 with the panel values.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class EditKeyboardLayoutKtExternalSyntheticLambda1(
    private val onChange: (Any?) -> Unit,
    private val cornerRadius: Float,
    private val shadowEnabled: Boolean,
    private val shadowOffsetX: Float,
    private val shadowOffsetY: Float,
    private val panelColor: Color,
    private val spacing: Int,
    private val keyColor: Long,
    private val keyTextColor: Long,
    private val label: String,
    private val labelColor: Long,
) {
    @Composable
    operator fun invoke(modifier: Modifier) {
        // This pressed flag survives recomposition. It is handed down as a MutableState, so code
        // further down can both read and set it.
        val isPressed = remember { mutableStateOf(false) }
        // The dispose callback reads through this, so it calls the onChange of the latest
        // composition rather than the one captured first.
        val currentOnChange by rememberUpdatedState(onChange)
        // The Unit key means the effect is never restarted by argument changes. onDispose
        // therefore runs only when the panel leaves composition.
        DisposableEffect(Unit) {
            onDispose {
                currentOnChange(null)
            }
        }
        // Keys composed inside read these values. cornerRadius is taken as dp, so 8f becomes 8.dp.
        CompositionLocalProvider(
            LocalKeyCornerRadius provides cornerRadius.dp,
            LocalEditorKeyShadow provides EditorKeyShadow(shadowEnabled, shadowOffsetX, shadowOffsetY),
        ) {
            // This passes the raw onChange rather than currentOnChange. Only the dispose path goes
            // through the updated-state wrapper.
            EditKeyboardLayoutKtExternalSyntheticLambda4(modifier, panelColor, spacing, keyColor, keyTextColor, label, onChange, labelColor, isPressed).invoke()
        }
    }
}
