/*
 * Paints key button decorations from a packed color, a vertical offset and a radius, with classId
 * picking one of four drawing modes. Ids 3 and 9 treat offsetY and radius as dp, send the radius
 * through KeyShapes and tint with crispShadowColor. Id 1 draws the content and then strokes a
 * one-dp outline. Any unmatched id fills like the plain cases but tints with crispShadowColor. The
 * remaining listed ids fill a plain rounded rect in raw pixels.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.ui.theme.KeyShapes

// Draw callbacks of the key buttons, selected by classId.
class KeyButtonKtExternalSyntheticLambda18(
    val color: Long,
    val offsetY: Float,
    val radius: Float,
    val classId: Int,
) : (Any?) -> Any {

    /**
     * Takes its arguments in the order (offsetY, radius, color) and fixes classId to 1, so
     * instances built this way always draw the outline.
     */
    constructor(offsetY: Float, radius: Float, color: Long) : this(color, offsetY, radius, 1)

    /**
     * o must be the scope the chosen case casts to, ContentDrawScope for 1 and DrawScope
     * otherwise, or the cast throws ClassCastException.
     */
    override fun invoke(o: Any?): Any {
        when (classId) {
            0 -> {
                val onDrawBehind = o as DrawScope
                // The top-left moves down by offsetY pixels while the size stays the full draw
                // size, so the fill runs offsetY past the bottom edge.
                onDrawBehind.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind.size, CornerRadius(radius, radius))
            }
            1 -> {
                // Outline along the left, top and right edges with rounded top corners.
                val drawWithContent = o as ContentDrawScope
                with(drawWithContent) {
                    // Content goes first so the outline is painted over it.
                    drawContent()
                    val h = Dp(1.0f).toPx()
                    // Every path point is inset by half the stroke width so the centred one-dp
                    // stroke stays inside the bounds.
                    val half = h / 2.0f
                    val width = size.width
                    val height = size.height
                    var tl = Dp(offsetY).toPx()
                    // Radii are capped at half the shorter side, e.g. a 40x30 px key asking for 20
                    // px gets tl = 15.
                    if (tl > minOf(width, height) / 2.0f) {
                        tl = minOf(width, height) / 2.0f
                    }
                    var tr = Dp(radius).toPx()
                    if (tr > minOf(width, height) / 2.0f) {
                        tr = minOf(width, height) / 2.0f
                    }
                    val target = Path()
                    // The path starts at the bottom of the left edge and is never closed, so no
                    // bottom edge is stroked.
                    target.moveTo(half, height)
                    if (tl > 0.0f) {
                        target.lineTo(half, tl)
                        // k2 is the far corner of the arc's square, whose side is 2*(tl-half). For
                        // tl 12 and half 1 the square spans 1 to 23, and the arc runs from 180 to
                        // 270 degrees, from (1,12) to (12,1).
                        val k2 = (tl - half) * 2.0f + half
                        target.arcTo(Rect(half, half, k2, k2), 180.0f, 90.0f, false)
                    } else {
                        target.lineTo(half, half)
                    }
                    if (tr > 0.0f) {
                        // The arc's square ends at right, and starting at 270 degrees it begins
                        // exactly at (width - tr, half), then sweeps down to the right edge.
                        target.lineTo(width - tr, half)
                        val right = width - half
                        val diameter = (tr - half) * 2.0f
                        target.arcTo(Rect(right - diameter, half, right, diameter + half), 270.0f, 90.0f, false)
                    } else {
                        target.lineTo(width - half, half)
                    }
                    target.lineTo(width - half, height)
                    val stroke = Stroke(h)
                    drawPath(target, Color(color.toULong()), style = stroke)
                }
            }
            2 -> {
                val onDrawBehind2 = o as DrawScope
                onDrawBehind2.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind2.size, CornerRadius(radius, radius))
            }
            3 -> {
                val onDrawBehind3 = o as DrawScope
                with(onDrawBehind3) {
                    // Here the dp values are converted with the current density.
                    val shadowColor = crispShadowColor(Color(color.toULong()))
                    val shadowY = Dp(offsetY).toPx()
                    val cornerPx = KeyShapes.current.radius(Dp(radius)).toPx()
                    drawRoundRect(shadowColor, Offset(0.0f, shadowY), size, CornerRadius(cornerPx, cornerPx))
                }
            }
            4 -> {
                val onDrawBehind4 = o as DrawScope
                onDrawBehind4.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind4.size, CornerRadius(radius, radius))
            }
            5 -> {
                val onDrawBehind5 = o as DrawScope
                onDrawBehind5.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind5.size, CornerRadius(radius, radius))
            }
            6 -> {
                val onDrawBehind6 = o as DrawScope
                onDrawBehind6.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind6.size, CornerRadius(radius, radius))
            }
            7 -> {
                val onDrawBehind7 = o as DrawScope
                onDrawBehind7.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind7.size, CornerRadius(radius, radius))
            }
            8 -> {
                val onDrawBehind8 = o as DrawScope
                onDrawBehind8.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind8.size, CornerRadius(radius, radius))
            }
            9 -> {
                val onDrawBehind9 = o as DrawScope
                with(onDrawBehind9) {
                    val shadowColor = crispShadowColor(Color(color.toULong()))
                    val shadowY = Dp(offsetY).toPx()
                    val cornerPx = KeyShapes.current.radius(Dp(radius)).toPx()
                    drawRoundRect(shadowColor, Offset(0.0f, shadowY), size, CornerRadius(cornerPx, cornerPx))
                }
            }
            10 -> {
                val onDrawBehind10 = o as DrawScope
                onDrawBehind10.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind10.size, CornerRadius(radius, radius))
            }
            11 -> {
                val onDrawBehind11 = o as DrawScope
                onDrawBehind11.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind11.size, CornerRadius(radius, radius))
            }
            12 -> {
                val onDrawBehind12 = o as DrawScope
                onDrawBehind12.drawRoundRect(Color(color.toULong()), Offset(0.0f, offsetY), onDrawBehind12.size, CornerRadius(radius, radius))
            }
            else -> {
                // Any classId not matched above, negatives included, lands here.
                val swipeHint = o as DrawScope
                swipeHint.drawRoundRect(crispShadowColor(Color(color.toULong())), Offset(0.0f, offsetY), swipeHint.size, CornerRadius(radius, radius))
            }
        }
        return Unit
    }
}
