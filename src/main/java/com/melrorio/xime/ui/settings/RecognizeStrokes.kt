/*
 * Sends handwriting strokes to one of three recognizers. Formula mode is checked first, then
 * English mode, and otherwise overlapped recognition runs for the given language. On each path the
 * recognizer runs on the Default dispatcher while the mutex is held, so calls that share the mutex
 * recognize one at a time.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.melrorio.xime.handwriting.EnglishWordSpacing
import com.melrorio.xime.handwriting.HandwritingCandidate
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.handwriting.OverlappedHandwritingRecognizer
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.ui.keyboard.FormulaDelimiter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun recognizeStrokes(
    strokes: List<*>,
    mutex: Mutex,
    formulaMode: State<Boolean>,
    context: Context,
    formulaPreview: MutableState<String>,
    delimiter: State<FormulaDelimiter>,
    englishMode: State<Boolean>,
    script: HandwritingTemplates.Script,
    spacing: EnglishWordSpacing,
    gapScale: State<Number>,
    language: InputLanguage,
): List<OverlappedHandwritingRecognizer.Segment> {
    if (formulaMode.value) {
        return mutex.withLock {
            val candidates = withContext(Dispatchers.Default) {
                recognizeFormula(context, strokes)
            }
            // The preview shows the top candidate, or an empty string when there is none.
            formulaPreview.value = candidates.firstOrNull()?.first ?: ""
            if (candidates.isEmpty()) {
                emptyList()
            } else {
                val size = strokes.size
                // All formula candidates go into one segment that spans every stroke, from 0 to
                // strokes.size. Each candidate is wrapped in the current delimiter's open and
                // close text, with its score as a Float.
                listOf(
                    OverlappedHandwritingRecognizer.Segment(
                        candidates.map { (text, score) ->
                            val value = delimiter.value
                            HandwritingCandidate(value.open + text + value.close, score.toFloat())
                        },
                        0,
                        size,
                        true,
                    )
                )
            }
        }
    }

    if (englishMode.value) {
        return mutex.withLock {
            withContext(Dispatchers.Default) {
                recognizeEnglishSegments(script, strokes, spacing, context, gapScale)
            }
        }
    }

    // Gaps between strokes, scaled against the current setting
    val gaps = KanaMarks.windowGaps(strokes).map { it.toLong() * 500L / gapScale.value.toLong() }
    return mutex.withLock {
        withContext(Dispatchers.Default) {
            recognizeOverlappedSegments(strokes, language, spacing, gaps, context)
        }
    }
}
