package com.melrorio.xime.service

import android.graphics.Point
import android.view.View
import com.melrorio.xime.keyboard.PanelType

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
