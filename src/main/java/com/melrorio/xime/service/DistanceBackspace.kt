package com.melrorio.xime.service

import android.icu.text.BreakIterator
import android.util.SparseArray
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection

import com.melrorio.xime.util.readSurroundingWindow

import io.github.rosemoe.sora.graphics.Paint
import io.github.rosemoe.sora.text.FunctionCharacters

import kotlin.math.ceil
import kotlin.math.min

internal class DistanceBackspace {
    data class Window(
        val caret: Int,
        val before: CharSequence,
        val after: String,
        val styledAfter: CharSequence,
        val afterTruncated: Boolean
    )

    private val stops = ArrayList<Int>()
    /**
     * In editing mode, this is the offset in after (forward) or before (backward) that the editor
     * is expected to hold as its caret. In measuring mode, it is the tab width.
     */
    private var cut: Int
    private lateinit var ic: InputConnection
    var forward = false // 区分前进和后退模式
    private lateinit var original: Window

    constructor(ic: InputConnection, original: Window, forward: Boolean) {
        this.ic = ic
        this.original = original
        this.forward = forward // 设置前进模式标志
        
        var i = 0
        // This appends the previously found boundary and remembers the new one, so DONE itself is
        // never stored and stops always holds at least the starting offset.
        val storeStop: (Int) -> Unit = {
            stops += i
            i = it
        }

        val iter = BreakIterator.getCharacterInstance()
        
        if (forward) {
            // Forward deletion: store boundaries of characters to be deleted going forward
            iter.setText(original.after)
            i = iter.first()
            storeStop(iter.next())
            while (i != BreakIterator.DONE) {
                // When after is truncated, its end offset is not kept as a stop.
                if (i != original.after.length || !original.afterTruncated) storeStop(iter.next())
                else break
            }
        } else {
            // Backward deletion: store boundaries going back from the end of the text before the caret
            iter.setText(original.before.toString())
            
            i = iter.last()
            storeStop(iter.previous())
            while (i != BreakIterator.DONE) {
                // Offset 0 is not kept as a stop when before does not reach the start of the text.
                if (i == 0 && original.caret > original.before.length) {
                    // Caret position is out of range of before text, we should not try
                    // analyzing its code point
                    break
                } else {
                    storeStop(iter.previous())
                }
            }
        }

        // This matches stops[0], so move(0) reports no movement.
        cut = if (forward) 0 else original.before.length
    }

    // Used only for measuring text; here [cut] is the width of a tab in spaces
    constructor(cut: Int) {
        measureChar = FloatArray(0x10000)
        chars = CharArray(10)
        measureText = FloatArray(10)
        SparseArray<Any>()
        this.cut = cut
    }

    /**
     * The text before the caret that is still left
     *
     * @see cut
     */
    fun getRemainingContext(): String {
        return if (forward) {
            // In forward mode, we delete characters after the cut position
            original.before.toString()
        } else {
            // In backward mode, we keep text before the cut position
            original.before.subSequence(0, cut).toString()
        }
    }

    private lateinit var measureChar: FloatArray

    fun measureChar(c: Char, paint: Paint): Float {
        // A tab counts as one space width multiplied by cut.
        val (c2, times) = if (c == '\t') ' ' to cut else c to 1
        var width = measureChar[c2.code]
        // A zero width means "not cached yet", so zero-width chars are measured again on every
        // call.
        if (width == 0F) {
            chars[0] = c2
            width = paint.measureText(chars, 0, 1)
            measureChar[c2.code] = width
        }
        return width * times
    }

    private lateinit var chars: CharArray

    private lateinit var measureText: FloatArray

    fun measureText(
        text: CharSequence,
        start: Int,
        end: Int,
        paint: Paint
    ): Float {
        val values = measureText
        // Each width is rounded up to thousandths before summing, so a 7.2341 width adds 7235 and
        // the total is 7.235.
        var result = 0L // Because of float add accuracy problem, precision to 0.001
        var i = start
        while (i < end) {
            // The most cases: single char with simple shape
            // Exceptions:
            // - `\t`: measured as spaces
            // - Surrogate halves: an emoji is measured as one glyph where possible

            when (text.get(i)) {
                '\uD83C', '\uD83D', '\uD83E' -> {
                    if (i + 4 <= end) {
                        paint.getTextWidths(text, i, i + 4, values)
                        // A positive first width with three zero widths means the four chars
                        // render as one glyph, so they are counted once and skipped together; the
                        // two steps below advance i by 4.
                        if (values[0] > 0F && values[1] == 0F && values[2] == 0F && values[3] == 0F) {
                            i += 3
                            result += ceil(values[0] * 1000F).toLong()
                            ++i
                            continue
                        }
                    }
                    // Not recognized as emoji, measure up to two chars together
                    val count1 = min(end, i + 2) - i
                    for (j in 0 until count1) {
                        chars[j] = text[i + j]
                    }
                    result += ceil(paint.measureText(chars, 0, count1) * 1000F).toLong()
                    i += count1
                    continue
                }

                else -> {
                    if (forward && FunctionCharacters.isEditorFunctionChar(text[i])) {
                        // 是编辑器功能字符，需要将其扩展为对应的文本字符
                        val expandedString = FunctionCharacters.getNameForFunctionCharacter(text[i])
                        var totalWidth = 0L
                        for (j in expandedString.indices) {
                            totalWidth += ceil(measureChar(expandedString[j], paint) * 1000F).toLong()
                        }
                        result += totalWidth
                    } else {
                        // For the rest cases, measure the char as the follow.
                        result += ceil(measureChar(text[i], paint) * 1000F).toLong()
                    }
                }
            }

            ++i
        }
        return result / 1000F
    }

    fun move(y: Int): Boolean {
        val ic = ic

        val before = original.before
        val caret = original.caret
        val after = original.after

        val stops = stops

        // Any y is clamped to a valid stop; stops[y] lies y character clusters from the original
        // caret.
        val caretAt = stops[y.coerceIn(0..stops.indices.endInclusive)]

        if (caretAt == cut) {
            // Not moved
            return true
        }

        // Forward deletion needs more of the text after the caret
        val afterRequired = if (forward) 512 else 24

        val surrounding = readSurroundingWindow(ic, 512, afterRequired, InputConnection.GET_EXTRACTED_TEXT_MONITOR)
        // When the surrounding window has a negative offset, extracted text is used instead, with
        // room for both sides.
        val window = if (surrounding != null && surrounding.startOffset >= 0) {
            readWindow(afterRequired, surrounding.startOffset, surrounding.text, surrounding.selectionStart, surrounding.selectionEnd)
        } else {
            val request = ExtractedTextRequest()
            request.hintMaxChars = afterRequired + 512
            request.flags = InputConnection.GET_EXTRACTED_TEXT_MONITOR
            val content = ic.getExtractedText(request, 0)
            if (content == null) {
                null
            } else {
                readWindow(
                    afterRequired,
                    content.startOffset,
                    content.text,
                    content.selectionStart,
                    content.selectionEnd
                )
            }
        }

        if (window != null) {
            val windowAfter = window.after
            val windowBefore = window.before
            val windowCaret = window.caret
            
            // The editor must hold exactly what earlier moves left. Otherwise nothing is edited
            // and false is returned. For example, a caret of 100, a before length of 10 and a cut
            // of 7 expect the caret at 97.
            val eager = if (forward) {
                // For forward deletion, check if the remaining after text matches
                val remainingAfterString = after.substring(cut)
                val afterMatches = if (original.afterTruncated) {
                    windowAfter.startsWith(remainingAfterString)
                } else {
                    windowAfter == remainingAfterString
                }
                (windowCaret == caret) && windowBefore.toString() == before.toString() && afterMatches
            } else {
                // For backward deletion, the caret must sit at the cut and the kept text must match
                windowCaret == (caret - before.length + cut) && windowAfter == after && windowBefore.toString().endsWith(getRemainingContext())
            }

            // With newCursorPosition 0, restored text goes after the caret and the caret stays
            // put. With 1, the caret lands after restored before-text.
            if (eager) {
                // The editor still holds the expected text, so only the difference is edited
                val result = if (forward) {
                    // Performing forward deletion
                    if (caretAt > cut) {
                        // We should delete text after caret
                        ic.deleteSurroundingText(0, caretAt - cut)
                    } else {
                        // Restore deleted text after caret
                        ic.commitText(original.styledAfter.subSequence(caretAt, cut), 0)
                    }
                } else {
                    // Performing backward deletion
                    if (caretAt < cut) {
                        // We should delete text before caret
                        ic.deleteSurroundingText(cut - caretAt, 0)
                    } else {
                        // Restore deleted text before caret
                        ic.commitText(before.subSequence(cut, caretAt), 1)
                    }
                }
                // Cut changes only on success, so a failed edit leaves the expected state
                // unchanged.
                if (result) {
                    cut = caretAt
                }
                return result
            }
        }

        return false
    }
}

/**
 * The caret's window of an editor's text that starts at [startOffset]: the text before the
 * selection, up to [afterRequired] characters after it (truncated when more follow); none when the
 * editor gave no text or selection.
 */
internal fun readWindow(
    afterRequired: Int,
    startOffset: Int,
    text: CharSequence?,
    selectionStart: Int,
    selectionEnd: Int,
): DistanceBackspace.Window? {
    if (text == null || selectionStart < 0 || selectionEnd < selectionStart || selectionEnd > text.length) return null
    val end = min(text.length, selectionEnd + afterRequired)
    val styledAfter = text.subSequence(selectionEnd, end)
    return DistanceBackspace.Window(
        startOffset + selectionStart,
        text.subSequence(0, selectionStart),
        styledAfter.toString(),
        styledAfter,
        end < text.length,
    )
}
