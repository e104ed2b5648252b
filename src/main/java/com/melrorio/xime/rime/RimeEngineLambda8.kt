/*
 * Wraps deferred work tagged with a generation number. Branch 0 forwards to
 * RimeEngine.listRevisionTask, while the other branches move an InputConnection's caret back by
 * count positions after text was committed. Both caret branches act only if
 * PairedSymbols.commitGeneration still equals the stored generation and Okio.caretSitsAfter
 * accepts the caret, so a newer commit or a moved caret cancels them. Branch 1 first tries
 * setSelection; on success it defers a branch-2 instance through PairedSymbols.deferCaretCheck,
 * which re-runs both checks before sending key events.
 */
package com.melrorio.xime.rime

import android.view.KeyEvent
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import com.melrorio.xime.service.PairedSymbols
import okio.Okio

class RimeEngineLambda8 : () -> Any? {
    val count: Int
    val target: Any?
    val payload: Any?
    val generation: Long
    val classId: Int

    /**
     * The list form always creates branch 0, while the InputConnection form takes classId
     * explicitly.
     */
    constructor(count: Int, target: List<*>, payload: RimeEngine, generation: Long) : this(0, count, target, payload, generation)

    constructor(generation: Long, target: InputConnection, payload: String, count: Int, classId: Int) : this(classId, count, target, payload, generation)

    private constructor(classId: Int, count: Int, target: Any?, payload: Any?, generation: Long) {
        this.classId = classId
        this.count = count
        this.target = target
        this.payload = payload
        this.generation = generation
    }

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                return RimeEngine.listRevisionTask(count, target as List<*>, payload as RimeEngine, generation)
            }
            1 -> {
                val generation = generation
                val conn = target as InputConnection
                val buffer = payload as String
                val distance = count

                val currentGeneration = PairedSymbols.commitGeneration
                if (generation == currentGeneration && Okio.caretSitsAfter(conn, buffer)) {
                    // If getExtractedText throws, it is treated like a missing snapshot, which
                    // forces the key-event path.
                    val snapshot = runCatching { conn.getExtractedText(ExtractedTextRequest(), 0) }.getOrNull()
                    val cursorCollapsed = snapshot != null && snapshot.selectionStart == snapshot.selectionEnd
                    // The selection must be collapsed and at least distance into the extracted
                    // text. For example, selectionStart 5 with distance 2 lands at startOffset +
                    // 3, while selectionStart 1 with distance 2 falls back to key events.
                    val shifted = cursorCollapsed && snapshot.selectionStart >= distance
                    val moved = if (shifted) {
                        val landing = snapshot.startOffset + snapshot.selectionStart - distance
                        conn.setSelection(landing, landing)
                    } else {
                        false
                    }
                    if (moved) {
                        PairedSymbols.deferCaretCheck(RimeEngineLambda8(generation, conn, buffer, distance, 2))
                    } else {
                        // The fallback sends one pair of key events per unit of distance, with no
                        // further check.
                        for (index in 0 until distance) {
                            conn.sendKeyEvent(KeyEvent(0, 21))
                            conn.sendKeyEvent(KeyEvent(1, 21))
                        }
                    }
                }
                return Unit
            }
            else -> {
                val generation = generation
                val conn = target as InputConnection
                val buffer = payload as String
                val distance = count

                val currentGeneration = PairedSymbols.commitGeneration
                if (generation == currentGeneration && Okio.caretSitsAfter(conn, buffer)) {
                    for (index in 0 until distance) {
                        conn.sendKeyEvent(KeyEvent(0, 21))
                        conn.sendKeyEvent(KeyEvent(1, 21))
                    }
                }
                return Unit
            }
        }
    }
}
