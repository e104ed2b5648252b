package com.melrorio.xime.service

import android.graphics.Point
import android.view.View
import android.view.WindowInsets
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.ui.keyboard.keyboardHeightBounds
import com.melrorio.xime.ui.keyboard.supportsSplitKeyboard
import kotlin.math.roundToInt

/** Opens or closes the expanded candidate page. */
fun XimeInputMethodService.setCandidateExpanded(expanded: Boolean) {
    keyboardViewModel.setCandidatePageExpanded(expanded)
}

/** The width the resize preview shows, or none ([widthDp] null). */
fun XimeInputMethodService.setKeyboardWidthPreviewDp(widthDp: Int?) {
    uiState.value = uiState.value.copy(resizePreviewWidthDp = widthDp ?: 0)
}

/** The height the resize preview shows, or none ([heightDp] null). */
fun XimeInputMethodService.setKeyboardHeightPreviewDp(heightDp: Int?) {
    uiState.value = uiState.value.copy(resizePreviewHeightDp = heightDp ?: 0)
}

/**
 * Shows the resize mode over the keyboard. [touchable] lets the frame be dragged; [previewMode]
 * shows [width] x [height] dp as the preview; [triggerControlPreview] folds the candidate page
 * away so the keys are seen. The landscape flag picks which orientation's size is previewed.
 */
fun XimeInputMethodService.showKeyboardResizeOverlay(
    isLandscape: Boolean,
    width: Int,
    height: Int,
    touchable: Boolean,
    previewMode: Boolean,
    triggerControlPreview: Boolean,
) {
    if (triggerControlPreview) setCandidateExpanded(false)
    val preview = previewMode && isLandscape == isLandscape()
    uiState.value = uiState.value.copy(
        showKeyboardResize = true,
        isResizing = touchable,
        resizePreviewWidthDp = if (preview) width else 0,
        resizePreviewHeightDp = if (preview) height else 0,
    )
}

/** Mode 0 types on the keyboard (the resize mode closes); any other mode resizes it. */
fun XimeInputMethodService.setKeyboardInteractionMode(mode: Int) {
    val resizing = mode != 0
    uiState.value = uiState.value.copy(
        showKeyboardResize = resizing,
        isResizing = resizing && uiState.value.isResizing,
        resizePreviewWidthDp = if (resizing) uiState.value.resizePreviewWidthDp else 0,
        resizePreviewHeightDp = if (resizing) uiState.value.resizePreviewHeightDp else 0,
    )
}

/** Remembers the centre of [view] on screen, where the cursor is put back over the overlay. */
fun XimeInputMethodService.rememberOverlayCenteredCursorPosition(view: View) {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    overlayCursorPosition = Point(location[0] + view.width / 2, location[1] + view.height / 2)
}

/** A key typed by its label: space, enter (↵), delete (backspace) and ?123 (the number panel). */
fun XimeInputMethodService.onTextKey(key: String) {
    when (key) {
        " " -> keyboardCallbacks.onKeyPress("space", false)
        "\u21B5" -> keyboardCallbacks.onKeyPress("enter", false)
        "?123" -> {
            keyboardCallbacks.onCommitTypedBeforeModeChange?.invoke()
            keyboardViewModel.enterPanel(PanelType.NUMBER)
        }
        else -> keyboardCallbacks.onKeyPress(key, false)
    }
}

/**
 * The keyboard's size in dp on a screen [screenWidthDp] wide: floating, the width and key height
 * the card was resized to (its [topRowHeightDp] bar taken off; width 0 until one is kept, the
 * docked height until then); docked, the whole width and the key height kept for the
 * orientation, within what the screen leaves beside the top and [bottomRowHeightDp] rows. A
 * height being previewed in the resize mode stands for the kept one.
 */
fun XimeInputMethodService.resolveKeyboardSize(
    screenWidthDp: Int,
    topRowHeightDp: Int,
    bottomRowHeightDp: Int,
    uiState: InputUIState,
): ProtectedKeyboardSize {
    val previewed = uiState.resizePreviewHeightDp.takeIf { it > 0 }
    val bounds = keyHeightBounds(false, topRowHeightDp + bottomRowHeightDp)
    val docked = uiState.keyboardHeightDp.coerceIn(bounds)
    return if (uiState.isFloatingMode) {
        val kept = uiState.floatingHeightDp.takeIf { it > 0 }?.minus(topRowHeightDp) ?: docked
        ProtectedKeyboardSize(uiState.floatingWidthDp, previewed ?: kept, uiState.floatingOffsetX)
    } else {
        ProtectedKeyboardSize(screenWidthDp, previewed?.coerceIn(bounds) ?: docked, 0)
    }
}

/** The key heights (dp) the screen allows the [floating] or docked keyboard, [rowsDp] of bars around the keys taken off its height. */
fun XimeInputMethodService.keyHeightBounds(floating: Boolean, rowsDp: Int): IntRange =
    keyboardHeightBounds(resources.configuration.screenHeightDp - rowsDp, isLandscape = isLandscape(), isFloating = floating)

/** The room the system's navigation bar takes under the docked keyboard, dp (none while floating). */
fun XimeInputMethodService.keyboardBottomSpaceDp(uiState: InputUIState): Int {
    if (uiState.isFloatingMode) return 0
    val insets = keyboardContainer?.rootWindowInsets ?: return 0
    return (insets.getInsets(WindowInsets.Type.navigationBars()).bottom / resources.displayMetrics.density).roundToInt()
}

/** Whether the keyboard is drawn split in two: turned on, offered by the schema, and the screen 600 dp wide. */
fun XimeInputMethodService.splitKeyboardActive(uiState: InputUIState): Boolean =
    SettingsPreferences.getPrefsPublic(this).getBoolean("split_keyboard_enabled", false) &&
        supportsSplitKeyboard(uiState.currentSchemaId, uiState.isAsciiMode) &&
        resources.configuration.screenWidthDp >= 600
