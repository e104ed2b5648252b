package com.melrorio.xime.handwriting

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.melrorio.xime.service.InferenceClient
import com.melrorio.xime.settings.InputLanguage
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The handwriting recogniser shared by the keyboard, training and templates: the model held in
 * [inferenceClient], ink geometry helpers, and stroke drawing.
 */
object KanaMarks {
    /** Bumped when the schema changes, so results of an older recognition are dropped. */
    @Volatile var generation = 0
    @Volatile var initialized = false
    @Volatile var inferenceClient: InferenceClient? = null
    val loadLock = Any()

    /** Loads the model unless it is already loaded; the caller holds [loadLock]. */
    fun initializeLocked(context: Context) {
        if (initialized && inferenceClient?.isBound == true) return
        val client = inferenceClient ?: InferenceClient(context).also { inferenceClient = it }
        initialized = client.bind()
    }

    fun initialize(context: Context, language: InputLanguage) {
        synchronized(loadLock) { initializeLocked(context) }
    }

    suspend fun warmUp(context: Context, language: InputLanguage) {
        if (language != InputLanguage.CHINESE && language != InputLanguage.ENGLISH && language != InputLanguage.JAPANESE) return
        withContext(Dispatchers.IO) { initialize(context, language) }
    }

    fun isJapaneseGlyph(label: String): Boolean = label.isNotEmpty() && label.codePoints().allMatch { cp ->
        cp == 0x30fc || when (Character.UnicodeScript.of(cp)) {
            Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA, Character.UnicodeScript.HAN -> true
            else -> false
        }
    }

    /**
     * The ink as the model takes it: every point scaled into a unit box by the longer side, with
     * a third value of 1 on the last point of each stroke.
     */
    fun encode(strokes: List<List<Pair<Float, Float>>>): FloatArray {
        val all = strokes.flatten()
        if (all.isEmpty()) return FloatArray(0)
        val minX = all.minOf { it.first }
        val minY = all.minOf { it.second }
        val scale = maxOf(all.maxOf { it.first } - minX, all.maxOf { it.second } - minY, 1e-3f)
        val out = FloatArray(all.size * 3)
        var i = 0
        strokes.forEach { stroke ->
            stroke.forEachIndexed { n, (x, y) ->
                out[i++] = (x - minX) / scale
                out[i++] = (y - minY) / scale
                out[i++] = if (n == stroke.size - 1) 1f else 0f
            }
        }
        return out
    }

    fun predictRaw(strokes: List<List<Pair<Float, Float>>>, top: Int = 10): List<HandwritingRawCandidate> {
        val client = inferenceClient?.takeIf { it.isBound } ?: return emptyList()
        val points = encode(strokes)
        if (points.isEmpty()) return emptyList()
        return client.predictRaw(points, intArrayOf(1, points.size / 3, 3), top)
    }

    /** A sparse, unit-length feature from (class index, probability) pairs. */
    fun fromProbabilities(pairs: List<Pair<Int, Float>>): HandwritingTemplates.Feature {
        val sorted = pairs.sortedBy { it.first }
        val norm = sqrt(sorted.sumOf { (it.second * it.second).toDouble() }).toFloat().takeIf { it > 0f } ?: 1f
        return HandwritingTemplates.Feature(
            idx = IntArray(sorted.size) { sorted[it].first },
            vals = FloatArray(sorted.size) { sorted[it].second / norm },
        )
    }

    /** Milliseconds between the end of each stroke and the start of the next. */
    fun windowGaps(strokes: List<*>): List<Long> = strokes.zipWithNext { a, b ->
        val end = (a as List<*>).lastOrNull() as StrokePoint?
        val start = (b as List<*>).firstOrNull() as StrokePoint?
        if (end == null || start == null) 0L else maxOf(0L, start.timeMs - end.timeMs)
    }

    /** Squared distance from point p to segment ab. */
    fun pointSegment2(px: Float, py: Float, ax: Float, ay: Float, bx: Float, by: Float): Float {
        val dx = bx - ax
        val dy = by - ay
        val len2 = dx * dx + dy * dy
        val t = if (len2 <= 0f) 0f else (((px - ax) * dx + (py - ay) * dy) / len2).coerceIn(0f, 1f)
        val x = ax + t * dx - px
        val y = ay + t * dy - py
        return x * x + y * y
    }

    /** Squared distance between segments ab and cd (0 when they cross). */
    fun segmentSegment2(ax: Float, ay: Float, bx: Float, by: Float, cx: Float, cy: Float, dx: Float, dy: Float): Float {
        fun cross(ox: Float, oy: Float, px: Float, py: Float, qx: Float, qy: Float) = (px - ox) * (qy - oy) - (py - oy) * (qx - ox)
        val d1 = cross(cx, cy, dx, dy, ax, ay)
        val d2 = cross(cx, cy, dx, dy, bx, by)
        val d3 = cross(ax, ay, bx, by, cx, cy)
        val d4 = cross(ax, ay, bx, by, dx, dy)
        if (((d1 > 0f && d2 < 0f) || (d1 < 0f && d2 > 0f)) && ((d3 > 0f && d4 < 0f) || (d3 < 0f && d4 > 0f))) return 0f
        return minOf(
            minOf(pointSegment2(ax, ay, cx, cy, dx, dy), pointSegment2(bx, by, cx, cy, dx, dy)),
            minOf(pointSegment2(cx, cy, ax, ay, bx, by), pointSegment2(dx, dy, ax, ay, bx, by)),
        )
    }

    /**
     * Draws one stroke as a smooth line; called with no points, draws the writing guide (a faint
     * centre cross) when [drawGuide] is set.
     */
    fun renderStrokes(
        drawScope: DrawScope,
        strokeColor: Color,
        drawGuide: Boolean,
        strokeWidth: Float,
        currentStrokeColor: Color,
        points: List<StrokePoint>,
    ) = with(drawScope) {
        if (points.isEmpty()) {
            if (drawGuide) {
                val guide = currentStrokeColor.copy(alpha = 0.15f)
                drawLine(guide, Offset(size.width / 2f, 0f), Offset(size.width / 2f, size.height), 1f)
                drawLine(guide, Offset(0f, size.height / 2f), Offset(size.width, size.height / 2f), 1f)
            }
            return@with
        }
        if (points.size == 1) {
            drawCircle(strokeColor, strokeWidth / 2f, Offset(points[0].x, points[0].y))
            return@with
        }
        val path = Path().apply {
            moveTo(points[0].x, points[0].y)
            for (i in 1 until points.size) {
                val prev = points[i - 1]
                val p = points[i]
                quadraticTo(prev.x, prev.y, (prev.x + p.x) / 2f, (prev.y + p.y) / 2f)
            }
            lineTo(points.last().x, points.last().y)
        }
        drawPath(path, strokeColor, style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}
