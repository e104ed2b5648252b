/*
 * Paints a single character cell into a Compose DrawScope. When classId is 0, a dashed rounded
 * outline is drawn only when s is "_". For any other classId, a fixed set of letters is drawn as
 * round-capped strokes, placed as fractions of the current canvas size so the glyph scales with
 * the cell.
 */
package com.melrorio.xime

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * All inputs are fixed at construction, so every invoke with the same size paints the same thing.
 * color holds a packed Compose color and is reinterpreted as ULong for each Color built.
 */
class CustomLayoutActivityKtExternalSyntheticLambda20(
    private val s: String,
    private val color: Long,
    private val classId: Int
) : (DrawScope) -> Unit {
    override fun invoke(draw: DrawScope) {
        // 0: dashed outline for the empty slot; otherwise a stroke glyph for the given letter.
        if (classId == 0) {
            if (s == "_") {
                // dash is used as the corner radius, 9dp on both axes.
                val dash = with(draw) { 9.dp.toPx() }
                val dashWidth = with(draw) { 1.dp.toPx() }
                // The outline is 1dp wide, dashed as 5dp drawn then 4dp skipped, starting at phase
                // 0.
                val stroke = Stroke(
                    width = dashWidth,
                    pathEffect = PathEffect.dashPathEffect(
                        floatArrayOf(with(draw) { 5.dp.toPx() }, with(draw) { 4.dp.toPx() }), 0f
                    )
                )
                draw.drawRoundRect(Color(color.toULong()), cornerRadius = CornerRadius(dash, dash), style = stroke)
            }
        } else {
            val w = draw.size.width
            val h = draw.size.height
            // Stroke width follows height: h = 40px gives 5.2px. The drawLine cases take only its
            // width and pass the round cap again.
            val baseStroke = Stroke(
                width = (h * 0.13f), cap = StrokeCap.Round, join = StrokeJoin.Round
            )
            // Any string not listed below draws nothing.
            when (s) {
                "h" -> draw.drawLine(Color(color.toULong()), drawStroke(w, h, 0.12f, 0.5f), drawStroke(w, h, 0.88f, 0.5f),
                    strokeWidth = baseStroke.width, cap = StrokeCap.Round)
                "n" -> draw.drawLine(Color(color.toULong()), drawStroke(w, h, 0.38f, 0.26f), drawStroke(w, h, 0.64f, 0.7f),
                    strokeWidth = baseStroke.width, cap = StrokeCap.Round)
                "p" -> draw.drawPath(Path().apply {
                    moveTo(w * 0.72f, h * 0.06f)
                    quadraticTo(w * 0.66f, h * 0.66f, w * 0.18f, h * 0.94f)
                }, Color(color.toULong()), style = baseStroke)
                "s" -> draw.drawLine(Color(color.toULong()), drawStroke(w, h, 0.5f, 0.06f), drawStroke(w, h, 0.5f, 0.94f),
                    strokeWidth = baseStroke.width, cap = StrokeCap.Round)
                "w" -> {
                    val c0 = drawStroke(w, h, 0.5f, 0.5f)
                    val r = min(w, h) * 0.3f
                    // Three lines through the centre, each 2r long. For a 100 by 100 canvas r =
                    // 30, so the 90° line runs from (50, 20) to (50, 80). Because y grows
                    // downward, the 30° line slopes down to the right.
                    listOf(90.0, 30.0, -30.0).forEach { deg ->
                        val rad = Math.toRadians(deg)
                        val dx = (r * cos(rad)).toFloat()
                        val dy = (r * sin(rad)).toFloat()
                        draw.drawLine(Color(color.toULong()),
                            Offset(c0.x - dx, c0.y - dy),
                            Offset(c0.x + dx, c0.y + dy),
                            strokeWidth = baseStroke.width, cap = StrokeCap.Round)
                    }
                }
                "z" -> draw.drawPath(Path().apply {
                    // Top bar from 12% to 80% of the width, then a curve down to the lower left.
                    moveTo(w * 0.12f, h * 0.18f)
                    lineTo(w * 0.8f, h * 0.18f)
                    quadraticTo(w * 0.7f, h * 0.66f, w * 0.36f, h * 0.94f)
                }, Color(color.toULong()), style = baseStroke)
            }
        }
    }
}

/** The point at the fractions fx, fy of a w by h area. */
private fun drawStroke(w: Float, h: Float, fx: Float, fy: Float) = Offset(w * fx, h * fy)
