package com.melrorio.xime.glide


import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/** Key centres of a keyboard for glide decoding, and its key size ([keyUnit]) to scale paths by. */
data class GlideKeyboard(val keyUnit: Float, val centers: Map<Char, Pair<Float, Float>>)

/**
 * One decoded glide word: its [score] (lower ranks first), the gesture's distance from the word's
 * shape, and whether it came from the lexicon (else a syllable read of the path).
 */
data class GlideCandidate(val word: String, val score: Float, val distance: Float, val fromLexicon: Boolean)

/** The word with each run of a repeated letter kept once ("hello" -> "helo"). */
internal fun String.collapseRepeats(): String =
    buildString { for (c in this@collapseRepeats) if (isEmpty() || last() != c) append(c) }

internal fun dist(ax: Float, ay: Float, bx: Float, by: Float): Float = hypot(ax - bx, ay - by)

/** The distance from (px, py) to the segment from (ax, ay) to (bx, by). */
internal fun pointToSegment(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
    val dx = bx - ax
    val dy = by - ay
    val length2 = dx * dx + dy * dy
    if (length2 == 0f) return dist(px, py, ax, ay)
    val t = (((px - ax) * dx + (py - ay) * dy) / length2).coerceIn(0f, 1f)
    return dist(px, py, ax + t * dx, ay + t * dy)
}

/**
 * The polyline (this as xs, [ys]) resampled to [n] points evenly spaced along its length; a path of
 * one point (or no length) repeats that point.
 */
internal fun FloatArray.resampleTo(ys: FloatArray, n: Int): Pair<FloatArray, FloatArray> {
    val xs = this
    val outX = FloatArray(n)
    val outY = FloatArray(n)
    if (xs.isEmpty() || n <= 0) return outX to outY
    var total = 0f
    for (i in 1 until xs.size) total += dist(xs[i - 1], ys[i - 1], xs[i], ys[i])
    if (xs.size == 1 || total == 0f || n == 1) {
        outX.fill(xs[0]); outY.fill(ys[0])
        return outX to outY
    }
    val step = total / (n - 1)
    outX[0] = xs[0]; outY[0] = ys[0]
    var segment = 1
    var segStart = 0f
    var segLength = dist(xs[0], ys[0], xs[1], ys[1])
    for (k in 1 until n - 1) {
        val target = k * step
        while (segStart + segLength < target && segment < xs.size - 1) {
            segStart += segLength
            segment++
            segLength = dist(xs[segment - 1], ys[segment - 1], xs[segment], ys[segment])
        }
        val t = if (segLength == 0f) 0f else ((target - segStart) / segLength).coerceIn(0f, 1f)
        outX[k] = xs[segment - 1] + t * (xs[segment] - xs[segment - 1])
        outY[k] = ys[segment - 1] + t * (ys[segment] - ys[segment - 1])
    }
    outX[n - 1] = xs.last(); outY[n - 1] = ys.last()
    return outX to outY
}

/** How far a point may be matched from its own place in [dtw] (and so in [Envelope]). */
internal const val DTW_BAND = 3

/** The lowest and highest coordinates of a gesture within [DTW_BAND] of each point. */
internal class Envelope(xs: FloatArray, ys: FloatArray) {
    val lowX = FloatArray(xs.size) { i -> window(xs, i).minOf { xs[it] } }
    val highX = FloatArray(xs.size) { i -> window(xs, i).maxOf { xs[it] } }
    val lowY = FloatArray(ys.size) { i -> window(ys, i).minOf { ys[it] } }
    val highY = FloatArray(ys.size) { i -> window(ys, i).maxOf { ys[it] } }

    private fun window(values: FloatArray, i: Int) = max(0, i - DTW_BAND)..min(values.size - 1, i + DTW_BAND)
}

/**
 * Dynamic time warping distance between two paths of equal length (points matched within
 * [DTW_BAND]), summed along the best match and divided by the length; anything above [threshold]
 * is given up early and returned as infinity.
 */
internal fun dtw(ax: FloatArray, ay: FloatArray, bx: FloatArray, by: FloatArray, threshold: Float): Float {
    val n = ax.size
    if (n == 0 || bx.size != n) return Float.POSITIVE_INFINITY
    val limit = threshold * n
    var previous = FloatArray(n) { Float.POSITIVE_INFINITY }
    var current = FloatArray(n)
    for (i in 0 until n) {
        current.fill(Float.POSITIVE_INFINITY)
        var rowBest = Float.POSITIVE_INFINITY
        for (j in max(0, i - DTW_BAND)..min(n - 1, i + DTW_BAND)) {
            val d = dist(ax[i], ay[i], bx[j], by[j])
            val before = when {
                i == 0 && j == 0 -> 0f
                else -> min(
                    if (i > 0) previous[j] else Float.POSITIVE_INFINITY,
                    min(if (j > 0) current[j - 1] else Float.POSITIVE_INFINITY,
                        if (i > 0 && j > 0) previous[j - 1] else Float.POSITIVE_INFINITY),
                )
            }
            current[j] = before + d
            rowBest = min(rowBest, current[j])
        }
        if (rowBest > limit) return Float.POSITIVE_INFINITY
        val swap = previous; previous = current; current = swap
    }
    return previous[n - 1] / n
}

