/*
 * Forwards incognito state to the Rime engine and adjusts the handwriting panel.
 */
package com.melrorio.xime.service

internal fun XimeInputMethodService.setIncognitoMode(enabled: Boolean) {
    rimeEngine.setIncognito(enabled)
}

internal fun XimeInputMethodService.collapseHandwritingForPrivacy(isIncognito: Boolean) {
    // Outside incognito, an expanded handwriting panel is collapsed; otherwise, while the keyboard
    // is visible, fullscreen handwriting is restored.
    if (!isIncognito && uiState.value.handwritingExpanded) {
        uiState.value = uiState.value.copy(handwritingExpanded = false)
    } else if (isInputViewShown) {
        restoreHandwritingFullscreen()
    }
}

internal fun XimeInputMethodService.initRimeEngineForPrivacy(isIncognito: Boolean) {
    initRimeEngine(isIncognito)
}
