package com.melrorio.xime.service

import com.melrorio.xime.keyboard.KeyboardPage

/**
 * Opens the clipboard search over the keys, from the board's search button: the board closes,
 * and the keys type the search's query ([com.melrorio.xime.clipboard.ClipboardManager.boardQuery])
 * until a clip found is picked.
 */
fun XimeInputMethodService.openClipboardSearch() {
    closeQuickSend()
    // The board closes with the overlays it was opened over (the menu): the keys show.
    while (keyboardViewModel.page.value is KeyboardPage.Overlay) keyboardViewModel.closeOverlay()
    clipboardManager.boardQuery.value = ""
    uiState.value = uiState.value.copy(clipboardSearchVisible = true, clipboardSearchFocused = true)
}

/** Closes the clipboard search; the keys type into the editor again. */
fun XimeInputMethodService.closeClipboardSearch() {
    uiState.value = uiState.value.copy(clipboardSearchVisible = false, clipboardSearchFocused = false)
}

/** Whether the keys type the clipboard search's query rather than into the editor. */
val XimeInputMethodService.typesInClipboardSearch: Boolean
    get() = uiState.value.clipboardSearchFocused
