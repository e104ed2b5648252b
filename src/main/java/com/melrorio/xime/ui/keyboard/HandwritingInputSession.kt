package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import com.melrorio.xime.handwriting.StrokePoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Where the handwriting pad is: nothing written, a stroke being drawn, or the ink being read. */
enum class HandwritingPhase(val description: String) {
    IDLE("空白"),
    WRITING("书写中"),
    RECOGNIZING("识别中"),
}

/**
 * The ink of one handwriting pad and its recognition: strokes are kept until the writer pauses for
 * [pauseMillis] (or, with [recognizeWhileWriting], after each stroke), then [recognize] reads them
 * and the candidates go to [onCandidatesChanged], the best one to [onComposingChanged]. Starting the
 * next character commits the best candidate of the last one through [onCommit]. In formula mode
 * ([formulaEnabled]) the ink stays on the pad across pauses, as a formula is written in many parts.
 */
class HandwritingInputSession(
    private val scope: CoroutineScope,
    val pauseMillis: () -> Long,
    private val recognize: suspend (List<List<StrokePoint>>) -> List<String>,
    private val onClear: () -> Unit,
    private val onCandidatesChanged: (List<String>) -> Unit,
    private val onCommit: (String, List<List<Pair<Float, Float>>>) -> Unit,
    private val formulaEnabled: () -> Boolean,
    private val recognizeWhileWriting: () -> Boolean,
    private val onComposingChanged: (String) -> Unit,
) {
    /** The finished strokes on the pad. */
    var strokes: List<List<StrokePoint>> by mutableStateOf(emptyList())

    /** The stroke being drawn; empty between strokes. */
    var currentStroke: List<StrokePoint> by mutableStateOf(emptyList())

    var phase: HandwritingPhase by mutableStateOf(HandwritingPhase.IDLE)

    /** The ink taken off by the last clear, for undo_clear; null once new ink is written. */
    var clearedInk: List<List<StrokePoint>>? = null

    /** Where the pad's keys reach the field: "delete", "space", "enter", or a symbol to commit. */
    var onKey: (String) -> Unit = {}

    /** Bumped by every change that outdates a recognition under way or a stroke being drawn. */
    var revision = 0
        private set

    /** The candidates of the last recognised character, with the ink they were read from. */
    var candidates: List<String> = emptyList()
        private set
    private var recognizedInk: List<List<Pair<Float, Float>>> = emptyList()

    private var job: Job? = null
    private var closed = false

    val hasInk: Boolean get() = strokes.isNotEmpty() || currentStroke.isNotEmpty()

    /** Outdates what runs on the old ink; returns the new revision. */
    fun invalidate(): Int {
        job?.cancel()
        job = null
        return ++revision
    }

    /** Adds [points] to the stroke being drawn, unless the ink changed since revision [rev]. */
    fun moveAll(rev: Int, points: List<StrokePoint>) {
        if (rev == revision && points.isNotEmpty()) currentStroke = currentStroke + points
    }

    /** A whole stroke drawn on the pad (the panel's drag gesture). */
    fun addStroke(points: List<Offset>) {
        if (points.isEmpty() || closed) return
        invalidate()
        clearedInk = null
        if (strokes.isEmpty()) onNewCharacter()
        val now = System.currentTimeMillis()
        strokes = strokes + listOf(points.map { StrokePoint(it.x, it.y, 1f, now, false) })
        currentStroke = emptyList()
        schedule(if (recognizeWhileWriting()) 0L else pauseMillis(), null)
    }

    /** The first stroke of a new character: the last character's best candidate is committed. */
    fun onNewCharacter() {
        if (formulaEnabled()) return
        candidates.firstOrNull()?.let { best ->
            val ink = recognizedInk
            dropPreview()
            onCommit(best, ink)
        }
    }

    /**
     * Reads the ink after [delayMillis]; [then] runs once the candidates are out. Outside formula
     * mode the pad is cleared for the next character.
     */
    fun schedule(delayMillis: Long, then: (() -> Unit)?) {
        job?.cancel()
        val rev = revision
        job = scope.launch {
            if (delayMillis > 0) delay(delayMillis)
            val written = strokes
            val ink = written.map { stroke -> stroke.map { it.x to it.y } }
            if (ink.isEmpty()) return@launch
            phase = HandwritingPhase.RECOGNIZING
            val result = recognize(written)
            if (rev != revision || closed) return@launch
            candidates = result
            recognizedInk = ink
            onCandidatesChanged(result)
            onComposingChanged(result.firstOrNull().orEmpty())
            if (!formulaEnabled()) strokes = emptyList()
            phase = HandwritingPhase.IDLE
            then?.invoke()
        }
    }

    /** Forgets the candidates shown for the last character. */
    fun dropPreview() {
        candidates = emptyList()
        recognizedInk = emptyList()
        onCandidatesChanged(emptyList())
        onComposingChanged("")
    }

    /** A candidate was picked (and committed by the pad): the pad starts afresh. */
    fun picked() {
        invalidate()
        strokes = emptyList()
        currentStroke = emptyList()
        phase = HandwritingPhase.IDLE
        dropPreview()
    }

    /** Clears ink and candidates (a new input session, or the pad asked to reset). */
    fun reset() {
        invalidate()
        if (hasInk) clearedInk = strokes
        strokes = emptyList()
        currentStroke = emptyList()
        phase = HandwritingPhase.IDLE
        dropPreview()
        onClear()
    }

    fun close() {
        closed = true
        invalidate()
    }
}
