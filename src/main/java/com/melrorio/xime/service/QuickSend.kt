package com.melrorio.xime.service

import android.content.ClipData
import com.melrorio.xime.clipboard.ClipboardManagerAddItem
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Opens the quick-send form over the keys on [text]: a new phrase, or the clipboard item [id]
 * being edited (with its [code]). While it is open the keys type into it (its input target).
 */
fun XimeInputMethodService.openQuickSend(text: String = "", id: Long? = null, code: String = "") {
    // The board closes with the overlays it was opened over (the menu): the keys show.
    while (keyboardViewModel.page.value is KeyboardPage.Overlay) keyboardViewModel.closeOverlay()
    uiState.value = uiState.value.copy(
        showQuickSendForm = true, quickSendFormFocused = true, quickSendEditingItemId = id,
        quickSendEditingItemText = text, quickSendEditingItemCode = code,
    )
}

/** Closes the quick-send form, dropping what it held. */
fun XimeInputMethodService.closeQuickSend() {
    val state = uiState.value
    if (!state.showQuickSendForm) return
    uiState.value = state.copy(
        showQuickSendForm = false, quickSendFormFocused = false, quickSendEditingItemId = null,
        quickSendEditingItemText = "", quickSendEditingItemCode = "",
    )
}

/** Whether the keys type into the quick-send form rather than the editor. */
val XimeInputMethodService.typesInQuickSendForm: Boolean
    get() = uiState.value.let { it.showQuickSendForm && it.quickSendFormFocused }

/** [text] typed into the quick-send form (at its end). */
internal fun XimeInputMethodService.typeInQuickSendForm(text: String) {
    val state = uiState.value
    uiState.value = state.copy(quickSendEditingItemText = state.quickSendEditingItemText + text)
}

/** The delete key in the quick-send form: its last character goes (a surrogate pair whole). */
fun XimeInputMethodService.deleteInQuickSendForm() {
    val state = uiState.value
    val text = state.quickSendEditingItemText
    if (text.isEmpty()) return
    val cut = if (text.length >= 2 && Character.isSurrogatePair(text[text.length - 2], text.last())) 2 else 1
    uiState.value = state.copy(quickSendEditingItemText = text.dropLast(cut))
}

/**
 * Saves the form's text as a quick-send phrase, pinned (the quick-send list,
 * [com.melrorio.xime.clipboard.ClipboardManager.quickSendItems], is the pinned clips): the edited item
 * takes it, or it is copied (to the system clipboard and the history) as a new entry; the form then
 * closes back to the clipboard board. [onError] hears why
 * nothing was saved: a blank text, or an edited item that is gone (the text stays in the form).
 */
fun XimeInputMethodService.saveQuickSend(onError: (String?) -> Unit) {
    val state = uiState.value
    val text = state.quickSendEditingItemText
    if (text.isBlank()) return onError(quickSendErrorMessage(2))
    val id = state.quickSendEditingItemId
    val clipboard = clipboardManager
    if (id == null) {
        clipboard.androidClipboardManager.setPrimaryClip(ClipData.newPlainText("kime_clipboard", text))
        clipboard.scope.launch {
            ClipboardManagerAddItem(clipboard, text, false, false)(this)
            clipboard.dao.findSameText(text)?.let { clipboard.setPinned(it.id, true) }
        }
        hideQuickSendForm()
        return
    }
    serviceScope.launch {
        val exists = withContext(Dispatchers.IO) { clipboard.dao.findById(id) != null }
        if (!exists) return@launch onError(quickSendErrorMessage(3))
        clipboard.updateClipboardItem(id, text, state.quickSendEditingItemCode)
        clipboard.setPinned(id, true)
        hideQuickSendForm()
    }
}

/** Closes the form and goes back to the clipboard board it was opened from. */
fun XimeInputMethodService.hideQuickSendForm() {
    closeQuickSend()
    keyboardViewModel.showOverlay(OverlayRoute.Clipboard())
}

/** Sends the form's text into the editor and closes the form. */
fun XimeInputMethodService.sendQuickSend() {
    val text = uiState.value.quickSendEditingItemText
    closeQuickSend()
    if (text.isNotEmpty()) commitText(text)
}

/** What the form tells of a save: 1 saved (nothing to tell), 2 a blank text, 3 the edited item gone. */
fun quickSendErrorMessage(state: Int): String? {
    // Only states 1 to 3 are valid. Any other value throws.
    return when (state) {
        1 -> null
        2 -> "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a"
        3 -> "\u8fd9\u6761\u8bb0\u5f55\u5df2\u4e0d\u5b58\u5728\uff0c\u4fee\u6539\u5185\u5bb9\u4ecd\u4fdd\u7559\u5728\u8868\u5355\u4e2d"
        else -> throw NullPointerException()
    }
}
