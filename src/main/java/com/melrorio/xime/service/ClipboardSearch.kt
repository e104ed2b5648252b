package com.melrorio.xime.service

/**
 * Opens the clipboard search over the keys, from the board's search button: the board closes,
 * and the keys type the search's query ([com.melrorio.xime.clipboard.ClipboardManager.boardQuery])
 * until a clip found is picked.
 */
fun XimeInputMethodService.openClipboardSearch() {
    closeQuickSend()
    keyboardViewModel.closeOverlay()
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
