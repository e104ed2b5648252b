/*
 * Connects the input method service and its UI state to the KeyboardResizeOverlay composable shown
 * in a ComposeView. Content gathers sizes, bounds and flags from the state, the saved settings and
 * the view's configuration. It passes them, along with remembered lambdas, to the overlay, and
 * those lambdas send overlay events back to the service or to the keyboard callbacks.
 */
package com.melrorio.xime.service

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardResizeOverlay
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.keyboard.keyboardHeightBounds
import com.melrorio.xime.ui.keyboard.keyboardWidthBounds
import com.melrorio.xime.ui.keyboard.supportsSplitKeyboard

/**
 * The touch and anchor values are given by the caller and are only read when Content composes.
 */
internal class KeyboardResizeOverlayContent(
    private val state: InputUIState,
    private val service: XimeInputMethodService,
    private val view: ComposeView,
    private val isLandscape: Boolean,
    private val heightOffset: Int,
    private val rawY: Int,
    private val initialY: Int,
    private val height: Int,
    private val anchorX: Int,
    private val anchorY: Int,
    private val mode: Int,
    private val callbacks: KeyboardCallbacks,
    private val size: ProtectedKeyboardSize,
    private val anchorView: View,
) {
    @Composable
    fun Content() {
        // Keyed on isFloatingMode, so switching between floating and docked mode creates a fresh
        // flag that starts false.
        val showClipboardHistoryDialog = remember(state.isFloatingMode) { mutableStateOf(false) }
        // Only wired up while the settings preview editor is active.
        val onPreviewOpened: ((Int) -> Unit)? = if (!service.settingsPreviewEditor) null else remember(service) { { service.setCandidateExpanded(true) } }
        val previewWidthDp = state.resizePreviewWidthDp
        // The width range is computed from the current screen width in dp, and its first and last
        // values become the overlay's minimum and maximum.
        val minWidthDp = keyboardWidthBounds(view.resources.configuration.screenWidthDp).first
        val maxWidthDp = keyboardWidthBounds(view.resources.configuration.screenWidthDp).last
        // A saved height outside the bounds for this screen height and orientation is clamped to
        // the nearest bound.
        val currentHeightDp = SettingsPreferences.getDefaultKeyboardHeightDp(service, isLandscape)
            .coerceIn(keyboardHeightBounds(service.resources.configuration.screenHeightDp, isLandscape = isLandscape))
        // The drag distance plus heightOffset: with rawY 900, initialY 1000 and heightOffset 50,
        // the preview shifts by -50.
        val previewOffsetY = rawY - initialY + heightOffset
        val isFloatingMode = state.isFloatingMode
        val keyboardOpacity = state.keyboardOpacity
        val showSplitShortcut = SettingsPreferences.isSplitKeyboardShown(service)
        // Both the schema check and a screen at least 600dp wide are required, so a 411dp-wide
        // screen gets false even for a supported schema.
        val splitKeyboardEnabled = supportsSplitKeyboard(state.currentSchemaId, state.isAsciiMode) &&
            view.resources.configuration.screenWidthDp >= 600
        val modifier = Modifier.fillMaxSize()
        // All arguments are positional, so their order must match the overlay's parameter list
        // exactly.
        KeyboardResizeOverlay(
            height,
            currentHeightDp,
            previewOffsetY,
            isFloatingMode,
            previewWidthDp,
            minWidthDp,
            maxWidthDp,
            keyboardOpacity,
            remember(service) { { service.onTextKey(" ") } },
            remember(view, service) { { view.post { service.onTextKey("?123") } } },
            remember(service) { { service.setCandidateExpanded(false) } },
            remember(showClipboardHistoryDialog) { { showClipboardHistoryDialog.value = false } },
            remember(service) { { service.onTextKey("\u21B5") } },
            remember(service) { { service.setKeyboardWidthPreviewDp(null) } },
            remember(service, isLandscape, anchorX, showClipboardHistoryDialog, anchorY) {
                { _, _, _, _ ->
                    showClipboardHistoryDialog.value = true
                    // Its four arguments are ignored. It sets the dialog flag, then reopens the
                    // overlay as a touchable control preview, passing anchorX as width and anchorY
                    // as height.
                    service.showKeyboardResizeOverlay(
                        isLandscape = isLandscape,
                        width = anchorX,
                        height = anchorY,
                        touchable = true,
                        previewMode = true,
                        triggerControlPreview = true,
                    )
                }
            },
            remember(service) {
                {
                    // Clears both preview sizes together so that neither the height nor the width
                    // preview is left active.
                    service.setKeyboardHeightPreviewDp(null)
                    service.setKeyboardWidthPreviewDp(null)
                }
            },
            modifier,
            remember(callbacks) { { floating -> callbacks.onFloatingModeChange?.invoke(floating) } },
            showSplitShortcut,
            remember(service) { { service.onTextKey("backspace") } },
            splitKeyboardEnabled,
            remember(callbacks) { { x, y -> callbacks.onRepositionMove(x, y) } },
            remember(callbacks) { { callbacks.onPreviewClose() } },
            size,
            remember(service, anchorView) { { service.rememberOverlayCenteredCursorPosition(anchorView) } },
            remember(callbacks) { { width, height, _ -> callbacks.onKeyboardResize?.invoke(width.toFloat(), height.toFloat()) } },
            remember(callbacks) { { callbacks.onCandidateLongPress(it) } },
            anchorY,
            onPreviewOpened,
        )
    }
}
