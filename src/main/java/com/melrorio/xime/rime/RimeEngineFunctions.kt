package com.melrorio.xime.rime

private const val SENTENCE_ROW_SEARCH = 10

private const val SENTENCE_WORD_SEARCH = 200

/**
 * If backspace leaves input, its result is returned as is. Otherwise clear runs before reread, and
 * reread receives the emptied result.
 */
internal fun backspaceComposition(
    backspace: () -> RimeProcessResult,
    clear: () -> Unit,
    reread: (RimeProcessResult) -> RimeProcessResult,
): RimeProcessResult {
    val processed = backspace()
    if (processed.inputText.isNotEmpty()) {
        return processed
    }
    clear()
    return reread(processed)
}

/**
 * 方向键“移一格”的落点，纯字符串算：
 * 落点限制在已确认长度（confirmed）与输入末尾（length）之间，
 * 向右时不停在音节分隔符 ' 之后，向左时不停在其之前；
 * delta 为 0、光标越界或已到边界时返回 null。
 */
internal fun compositionCaretStep(input: String, caretStart: Int, confirmed: Int, delta: Int): Int? {
    // confirmed is clamped into the input, so a negative or oversized value cannot push the lower
    // bound outside it.
    val lower = confirmed.coerceIn(0, input.length)
    if (delta == 0 || lower > caretStart || caretStart > input.length) return null
    if (delta > 0) {
        if (caretStart >= input.length) return null
        var caret = caretStart + 1
        // Moving right skips past apostrophes. For example, in "ni'hao" a caret at 2 lands at 4.
        while (caret < input.length && input[caret - 1] == '\'') caret++
        return caret
    }
    if (caretStart <= lower) return null
    var caret = caretStart - 1
    // Moving left steps back over apostrophes. For example, in "ni'hao" a caret at 3 lands at 1.
    while (caret > lower && input[caret] == '\'') caret--
    return caret
}

/**
 * Copies the fields one to one.
 */
internal fun RimeProcessResult.toComposition(): RimeComposition =
    RimeComposition(
        input = inputText,
        preedit = preeditText,
        committedText = committedText,
        candidates = candidates,
        hasNextPage = hasNextPage,
        hasPrevPage = hasPrevPage,
        isAsciiMode = isAsciiMode,
        engineRevision = engineRevision,
    )

/**
 * The preedit [composition] of [schemaId] as it is written into the editor to be edited there: without
 * the soft caret (‸) Rime may draw into it; an ASCII composition is its letters as typed.
 */
fun editablePreeditText(composition: String, schemaId: String, ascii: Boolean): String =
    if (ascii) composition else composition.replace("\u2038", "")

/** Whether the candidate [text] is one character (one code point, a surrogate pair counting once). */
fun isSingleCharacter(text: String): Boolean = text.codePointCount(0, text.length) == 1
