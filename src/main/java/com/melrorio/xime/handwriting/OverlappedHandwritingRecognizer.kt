package com.melrorio.xime.handwriting

import android.content.Context
import com.melrorio.xime.settings.InputLanguage
import kotlin.math.ln

/** Overlapped handwriting: strokes written on top of each other, cut into per-character segments. */
object OverlappedHandwritingRecognizer {
    /** Candidates for the strokes [start, end) of one written character. */
    class Segment(
        @JvmField val candidates: List<HandwritingCandidate>,
        @JvmField val start: Int,
        @JvmField val end: Int,
        @JvmField val complete: Boolean,
    )

    /** The most strokes one character is read from. */
    const val MAX_STROKES = 30

    /** A pause (ms) at least this long between two strokes is where a character may end freely. */
    const val CHARACTER_PAUSE_MS = 400L

    /** What cutting between two strokes written without such a pause costs, as a probability. */
    const val CUT_WITHOUT_PAUSE = 0.05

    /**
     * Reads [strokes] written over each other through the handwriting model (models/ochwpro): every
     * way of cutting them into characters of at most [MAX_STROKES] strokes is scored by the model's
     * best probability for each character, a cut after a pause shorter than [CHARACTER_PAUSE_MS]
     * ([gaps], between stroke i and i + 1) costing [CUT_WITHOUT_PAUSE]; the best cut's characters
     * come back in order with their [top] candidates, the last one not yet complete.
     */
    fun recognize(context: Context, strokes: List<List<StrokePoint>>, gaps: List<Long>, top: Int = 10): List<Segment> {
        val n = strokes.size
        if (n == 0) return emptyList()
        KanaMarks.initialize(context, InputLanguage.CHINESE)
        val read = HashMap<Pair<Int, Int>, List<HandwritingCandidate>>()
        fun span(i: Int, j: Int) = read.getOrPut(i to j) {
            KanaMarks.predictRaw(strokes.subList(i, j).map { stroke -> stroke.map { it.x to it.y } }, top)
                .map { HandwritingCandidate(it.character, it.score) }
        }
        // best[j]: the best log score of strokes [0, j) cut into characters; from[j]: where its last one starts.
        val best = DoubleArray(n + 1) { Double.NEGATIVE_INFINITY }
        val from = IntArray(n + 1)
        best[0] = 0.0
        for (j in 1..n) {
            for (i in maxOf(0, j - MAX_STROKES) until j) {
                if (best[i] == Double.NEGATIVE_INFINITY) continue
                val score = span(i, j).firstOrNull()?.score ?: continue
                val cut = if (i == 0 || gaps.getOrElse(i - 1) { 0L } >= CHARACTER_PAUSE_MS) 0.0 else ln(CUT_WITHOUT_PAUSE)
                val total = best[i] + cut + ln(score.toDouble().coerceAtLeast(1e-6))
                if (total > best[j]) {
                    best[j] = total
                    from[j] = i
                }
            }
        }
        if (best[n] == Double.NEGATIVE_INFINITY) return emptyList()
        val segments = ArrayList<Segment>()
        var end = n
        while (end > 0) {
            val start = from[end]
            segments.add(0, Segment(span(start, end), start, end, end < n))
            end = start
        }
        return segments
    }
}
