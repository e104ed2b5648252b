package com.melrorio.xime.service

import android.net.Uri
import androidx.core.content.FileProvider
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
        if (service.commitText(text)) service.feedbackManager.playClipboardCommitSound()
    }

    /** A content URI the editor can read [file] through. */
    fun getContentUriForImage(file: File, mimeType: String): Uri? =
        runCatching { FileProvider.getUriForFile(service, "${service.packageName}.fileprovider", file) }.getOrNull()
}
