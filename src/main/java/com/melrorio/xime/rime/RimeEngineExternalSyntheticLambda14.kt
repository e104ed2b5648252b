/*
 * Holds captured arguments and computes a result when invoked. Each constructor stores its own
 * classId, so the casts in invoke match the types that constructor put into target, source and
 * state. With classId 0, a list, an engine, a sentence snapshot and two offsets go to a RimeEngine
 * helper. With classId 1, a selection anchor comes from a word boundary that is clamped to one
 * text line.
 */
package com.melrorio.xime.rime

import androidx.compose.foundation.text.selection.CrossStatus
import androidx.compose.foundation.text.selection.SelectableInfo
import androidx.compose.foundation.text.selection.SelectionLayout
import androidx.compose.ui.text.MultiParagraph
import androidx.compose.ui.text.TextLayoutResult

// One Function0 class shared by two lambdas; classId picks the body.
class RimeEngineExternalSyntheticLambda14 : Function0<Any?> {
    val classId: Int
    val target: Any?
    val offset: Int
    val previousOffset: Int
    val source: Any?
    val state: Any?

    constructor(info: SelectableInfo, offset: Int, previousOffset: Int, layout: SelectionLayout, line: Lazy<*>) {
        this.classId = 1
        this.target = info
        this.offset = offset
        this.previousOffset = previousOffset
        this.source = layout
        this.state = line
    }

    constructor(list: List<*>, engine: RimeEngine, snapshot: RimeEngine.SentenceEditSnapshot, offset: Int, previousOffset: Int) {
        this.classId = 0
        this.target = list
        this.source = engine
        this.state = snapshot
        this.offset = offset
        this.previousOffset = previousOffset
    }

    override fun invoke(): Any? {
        return when (classId) {
            // Only the list-based constructor sets classId 0, so these casts match the objects it
            // stored.
            0 -> RimeEngine.`commitSentenceWithFix$lambda$13$lambda$12`(
                target as List<*>,
                source as RimeEngine,
                state as RimeEngine.SentenceEditSnapshot,
                offset,
                previousOffset
            )
            else -> {
                val info = target as SelectableInfo
                val layout = source as SelectionLayout
                // Reading value forces the lazy line index the first time. The result must be a
                // Number or the cast throws.
                val line = ((state as Lazy<*>).value as Number).toInt()
                val startHandle = layout.isStartHandle
                val crossed = layout.crossStatus == CrossStatus.CROSSED
                val wordBoundary = info.textLayoutResult.getWordBoundary(offset)
                val textLayoutResult: TextLayoutResult = info.textLayoutResult
                val multiParagraph: MultiParagraph = textLayoutResult.multiParagraph
                // Clamp the word boundary to the current line.
                var start = wordBoundary.start
                val lineForStart = multiParagraph.getLineForOffset(start)
                val lineCount = multiParagraph.lineCount
                if (lineForStart != line) {
                    start = if (line >= lineCount) {
                        textLayoutResult.getLineStart(lineCount - 1)
                    } else {
                        textLayoutResult.getLineStart(line)
                    }
                }
                var end = wordBoundary.end
                // Passing false for visibleEnd gives the line's full end offset, not its last
                // visible character.
                if (multiParagraph.getLineForOffset(end) != line) {
                    end = if (line >= lineCount) {
                        multiParagraph.getLineEnd(lineCount - 1, false)
                    } else {
                        multiParagraph.getLineEnd(line, false)
                    }
                }
                when {
                    // If the previous anchor sits on one edge of the word, the new anchor moves to
                    // the other edge. Otherwise the handle side decides. Take a word spanning 4..9
                    // and offset 6. An uncrossed start handle tests 6 > 9, which is false, so it
                    // anchors at 4. An uncrossed end handle tests 6 >= 4, which is true, so it
                    // anchors at 9.
                    start == previousOffset -> info.anchorForOffset(end)
                    end == previousOffset -> info.anchorForOffset(start)
                    else -> info.anchorForOffset(
                        if (if (startHandle xor crossed) offset > end else offset >= start) end else start
                    )
                }
            }
        }
    }
}
