/*
 * Draws one of three shapes into a DrawScope, chosen by classId, with color and flag as
 * parameters. Each case reads the scope size as a packed Long: the high 32 bits hold the width and
 * the low 32 bits hold the height, both as Float bits. Case 0 draws the layout content and, when
 * flag is set, a 3 dp bar along its bottom edge. Case 1 fills the corner area cut off by a quarter
 * ellipse, at top-left or mirrored to top-right by flag. Any other classId fills a domed shape
 * with a vertical gradient that fades out toward the bottom.
 */
package com.melrorio.xime.ui.caption

import android.graphics.RectF
import androidx.collection.internal.Lock
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.AndroidPath_androidKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.LayoutNodeDrawScope
import kotlin.jvm.functions.Function1

class CaptionScreenLambda131(
    private val flag: Boolean,
    private val color: Long,
    private val classId: Int,
) : Function1<Any?, Unit> {
    /**
     * Shortcut that fixes classId to 1, the corner shape.
     */
    constructor(
        color: Long,
        flag: Boolean,
    ) : this(
        flag = flag,
        color = color,
        classId = 1,
    )

    override fun invoke(p0: Any?) {
        when (classId) {
            0 -> {
                val drawScope = p0 as LayoutNodeDrawScope
                val drawContext: DrawScope = drawScope.canvasDrawScope
                // Content is drawn first so the bar lands on top of it.
                drawScope.drawContent()
                if (flag) {
                    // Thin bar along the bottom edge, 3 units high and as wide as the content
                    val value = (drawContext.getSize_NH_jbRc() and 0xffffffffL).toInt()
                    // The top of the bar is the height minus 3 dp converted to pixels; for
                    // example, height 100 px at density 2 gives top 94.
                    val top = Float.fromBits(value) - drawScope.toPx_0680j_4(3f)
                    // Packs an Offset with x 0 in the high bits and the bar top in the low bits.
                    val topLeft = (0f.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
                    val value2 = (drawContext.getSize_NH_jbRc() shr 32).toInt()
                    val barWidth = Float.fromBits(value2)
                    val barHeight = drawScope.toPx_0680j_4(3f)
                    val size = (barWidth.toRawBits().toLong() shl 32) or (barHeight.toRawBits().toLong() and 0xffffffffL)
                    DrawScope.`drawRect_n_J9OG0$default`(drawScope, color, topLeft, size, 0f, null, 120)
                }
            }

            1 -> {
                val drawScope = p0 as DrawScope
                val value5 = (drawScope.getSize_NH_jbRc() shr 32).toInt()
                val width = Float.fromBits(value5)
                val value6 = (drawScope.getSize_NH_jbRc() and 0xffffffffL).toInt()
                val height = Float.fromBits(value6)
                val path: AndroidPath = AndroidPath_androidKt.Path()
                val internalPath = path.internalPath
                // Without flag the path runs along the top edge to (width, 0), then arcs on the
                // ellipse centred at (width, height) to (0, height); for example, width 20 and
                // height 10 give an arc from (20, 0) to (0, 10). Closing returns to (0, 0), so the
                // filled area is the top-left corner outside that curve.
                if (!flag) {
                    path.moveTo(0f, 0f)
                    path.lineTo(width, 0f)
                    val right = width * 2f
                    val bottom = 2f * height
                    // The RectF on the path is created once and reused for each arc.
                    if (path.rectF == null) {
                        path.rectF = RectF()
                    }
                    path.rectF!!.set(0f, 0f, right, bottom)
                    internalPath.arcTo(path.rectF!!, 270f, -90f, false)
                } else {
                    // With flag the figure is mirrored: the ellipse is centred at (0, height), and
                    // the arc sweeps clockwise from (0, 0) to (width, height), filling the
                    // top-right corner.
                    path.moveTo(width, 0f)
                    path.lineTo(0f, 0f)
                    val left = -width
                    val bottom = 2f * height
                    if (path.rectF == null) {
                        path.rectF = RectF()
                    }
                    path.rectF!!.set(left, 0f, width, bottom)
                    internalPath.arcTo(path.rectF!!, 270f, 90f, false)
                }
                path.close()
                DrawScope.`drawPath_LG529CI$default`(drawScope, path, color, 0f, null, 60)
            }

            else -> {
                val drawScope = p0 as DrawScope
                val value = (drawScope.getSize_NH_jbRc() shr 32).toInt()
                val width = Float.fromBits(value)
                val value2 = (drawScope.getSize_NH_jbRc() and 0xffffffffL).toInt()
                val height = Float.fromBits(value2)
                // The dome is a circle of radius 0.8 × width, centred horizontally, with its top
                // at 5% of the height; for example, width 100 and height 200 give radius 80,
                // centre (50, 90) and top at y 10.
                val rectW = width / 2f
                val rectH = width * 0.8f
                val stepY = height * 0.05f + rectH
                val path: AndroidPath = AndroidPath_androidKt.Path()
                path.moveTo(0f, height)
                path.lineTo(width, height)
                path.lineTo(width, 0f)
                val left = rectW - rectH
                val top = stepY - rectH
                val right = rectW + rectH
                val bottom = rectH + stepY
                if (path.rectF == null) {
                    path.rectF = RectF()
                }
                path.rectF!!.set(left, top, right, bottom)
                // Sweeps counterclockwise from the circle's rightmost point over its top to its
                // leftmost point; with radius 0.8 × width both ends lie beyond the width, and
                // straight segments join them to the corners.
                path.internalPath.arcTo(path.rectF!!, 0f, -180f, false)
                path.lineTo(0f, height)
                path.close()
                // flag replaces the given color with white for the gradient.
                val color = if (flag) {
                    Color.White
                } else {
                    color
                }
                // The gradient runs from y 0 to the height: alpha 0.8 at the top, then 0.5, then
                // fully transparent at the bottom.
                val brush = Lock.`verticalGradient_8A_3gB4$default_2`(
                    0f,
                    height,
                    8,
                    listOf(
                        Color(Color.`copy_wmQWz5c$default`(color, 0.8f)),
                        Color(Color.`copy_wmQWz5c$default`(color, 0.5f)),
                        Color(Color.`copy_wmQWz5c$default`(color, 0f)),
                    ),
                )
                DrawScope.`drawPath_GBMwjPU$default`(drawScope, path, brush, 0f, null, 60)
            }
        }
    }
}
