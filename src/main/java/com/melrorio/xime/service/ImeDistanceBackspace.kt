package com.melrorio.xime.service

import android.view.inputmethod.InputConnection
import com.melrorio.xime.ui.keyboard.DeleteDragSession
import com.melrorio.xime.util.readSurroundingWindow

/**
 * The editor side of a delete drag in input session [sessionId]: [move] deletes as many characters
 * before the caret as the drag's steps (after it for negative steps), putting back what a drag
 * moving back uncovers. Each direction reads the editor's text once, at its first step.
 */
internal class ImeDistanceBackspace(private val service: XimeInputMethodService, private val sessionId: Long) {
    private var backward: DistanceBackspace? = null
    private var forward: DistanceBackspace? = null

    private fun open(ic: InputConnection, forward: Boolean): DistanceBackspace? {
        val afterRequired = if (forward) 512 else 24
        val surrounding = readSurroundingWindow(ic, 512, afterRequired, InputConnection.GET_EXTRACTED_TEXT_MONITOR) ?: return null
        val window = readWindow(afterRequired, surrounding.startOffset, surrounding.text, surrounding.selectionStart, surrounding.selectionEnd)
            ?: return null
        return DistanceBackspace(ic, window, forward)
    }

    fun move(steps: Int) {
        if (service.uiState.value.inputSessionId != sessionId) return
        val ic = service.currentInputConnection ?: return
        if (steps >= 0) {
            // The other direction's deletion is put back before this one deletes.
            forward?.move(0)
            forward = null
            (backward ?: open(ic, false).also { backward = it })?.move(steps)
        } else {
            backward?.move(0)
            backward = null
            (forward ?: open(ic, true).also { forward = it })?.move(-steps)
        }
    }
}

/**
 * Starts a drag from the delete key: a delete drag of its own generation, its steps going to the
 * sentence editor's horizontal delete while one is open, else deleting by distance.
 */
internal fun XimeInputMethodService.beginDeleteDrag(): DeleteDragSession {
    deleteDragGeneration += 1L
    deleteDragActive.value = true
    val generation = deleteDragGeneration
    val sentenceDelete = keyboardCallbacks.onSentenceHorizontalDelete
    val onMove: (Int) -> Unit = if (sentenceDelete == null) {
        ImeDistanceBackspace(this, uiState.value.inputSessionId)::move
    } else {
        { steps -> sentenceDelete(steps) }
    }
    return DeleteDragSession(onMove) { if (deleteDragGeneration == generation) deleteDragActive.value = false }
}
