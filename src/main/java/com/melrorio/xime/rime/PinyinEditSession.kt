package com.melrorio.xime.rime

/**
 * One open edit of the pinyin (code) being composed: the Rime input it was opened on, the part
 * before the caret kept out of the edit ([occupiedInput]), and the editable text shown with its
 * caret. Each edit makes a copy with the new [text], [caret] and Rime's new [inputText]; the
 * keyboard ends a session with [invalidate], after which no reply for it is applied.
 */
data class PinyinEditSession(
    val inputSessionId: Long,
    val mode: String,
    val rawInput: String,
    val occupiedInput: String,
    val tailInput: String,
    val displayInput: String,
    val completedCodeOffset: Int,
    val isT9: Boolean,
    val t9Digits: String,
    val committedCandidateCount: Int,
    val text: String = displayInput,
    val caret: Int = completedCodeOffset,
    val inputText: String = rawInput,
) {
    /** The schema the session was opened in. */
    val schemaId: String get() = mode

    /** What Rime's input should be now. */
    val expectedInput: String get() = inputText

    /** The input before the edited part, which the edit leaves alone. */
    val protectedInput: String get() = occupiedInput

    /** The code already converted that the edit leaves alone (for T9 the chosen segments' keys). */
    val protectedText: String get() = tailInput

    val t9SelectionCount: Int get() = committedCandidateCount

    val t9RemainingDigits: String get() = t9Digits

    /** The edited text, as the preedit editor shows it. */
    val pinyin: String get() = text

    @Volatile
    var isActive: Boolean = true
        private set

    /** The caret the editor shows; starts at [caret]. */
    var cursorPosition: Int = caret.coerceIn(0, text.length)
        private set

    fun moveCursor(position: Int) {
        cursorPosition = position.coerceIn(0, text.length)
    }

    fun invalidate() {
        isActive = false
    }
}
