package com.melrorio.xime.service

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import androidx.core.content.FileProvider
import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.clipboard.ImagePasteFailure
import com.melrorio.xime.settings.InputLanguage
import java.io.File

/**
 * Text the keyboard writes into the editor outside the engine's own commits: literal key text,
 * the raw composition, clipboard entries and images.
 */
class ImeTextCommit(val service: XimeInputMethodService) {

    /** The engine's punctuation is full-width (native mode with Chinese punctuation). */
    fun isFullWidthPunctuation(): Boolean = !service.uiState.value.isAsciiMode

    fun isJapaneseProfile(): Boolean = service.uiState.value.inputProfile.language == InputLanguage.JAPANESE

    /** A digit may take a full-width separator only in plain text fields. */
    fun digitSeparatorAllowed(): Boolean = !service.editorInputPolicy.field.scoped

    /** [text] as the keyboard types it in the current field (half-width where the field wants it). */
    fun keyboardLiteral(text: String): String {
        val field = service.editorInputPolicy.field
        return if (field.scoped) field.typedLiteral(text).orEmpty() else text
    }

    /** Commits a key's [text] as typed, ending any composition first. */
    fun commitLiteralText(text: String): Boolean {
        commitCompositionAndLiteral(commitLiteral = false)
        return service.commitText(keyboardLiteral(text))
    }

    /**
     * Leaves the composition in the editor: as its raw input when [commitLiteral], else as
     * nothing, clearing the engine either way.
     */
    fun commitCompositionAndLiteral(commitLiteral: Boolean = true) {
        val raw = service.candidateState.value.inputText
        if (raw.isEmpty()) return
        service.keyRouter.clearInputStateForKeys()
        if (commitLiteral) service.commitText(raw)
        else service.endComposingInputBox()
    }

    /** Commits a clipboard entry; [shown] is how the bar showed it. */
    fun selectClipboardItem(text: String, shown: String) {
        commitCompositionAndLiteral(commitLiteral = false)
        if (!service.commitText(text)) return
        service.feedbackManager.playClipboardCommitSound()
        service.clipboardManager.markConsumed(text)
    }

    /**
     * Sends a clipboard [image] into the editor: as content where the editor takes its type, else
     * put on the system clipboard and pasted by the editor. A paste that fails is kept as the
     * images' paste failure, which the board offers to retry.
     */
    fun commitClipboardImage(image: ClipboardImage) {
        commitCompositionAndLiteral(commitLiteral = false)
        val editor = service.currentInputEditorInfo
        val connection = service.currentInputConnection
        val content = InputContentInfo(Uri.parse(image.uri), ClipDescription(image.label, arrayOf(image.mimeType)), null)
        val committed = editor?.contentMimeTypes.orEmpty().any { ClipDescription.compareMimeTypes(image.mimeType, it) } &&
            connection?.commitContent(content, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null) == true
        val pasted = committed || service.clipboardManager.copyImageToSystemClipboard(image.uri, image.label) &&
            connection?.performContextMenuAction(android.R.id.paste) == true
        if (pasted) service.feedbackManager.playClipboardCommitSound()
        else service.clipboardManager.images._pasteFailure.value = ImagePasteFailure(image, editor?.packageName)
    }

    /** A content URI the editor can read [file] through. */
    fun getContentUriForImage(file: File, mimeType: String): Uri? =
        runCatching { FileProvider.getUriForFile(service, "${service.packageName}.fileprovider", file) }.getOrNull()
}
