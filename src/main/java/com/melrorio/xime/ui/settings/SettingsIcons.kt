/*
 * Builds a 24×24 vector icon from three paths drawn in order: a 30%-alpha fill of two side-by-side
 * rectangles, a 2-unit stroked outline of the same areas with rounded corners, and opaque key
 * shapes on each half. The roundRect extension draws both outlines and fixes their vertical span
 * at 6..18, so only the horizontal edges vary per half.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Split keyboard icon: two tinted halves with rounded outlines and keys.
 */
val SplitKeyboardIcon =
    ImageVector.Builder(
        name = "SplitKeyboard",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // Filled halves (subtle tint).
        path(
            fill = SolidColor(Color.Black),
            fillAlpha = 0.3f,
        ) {
            // The left half spans x 2..10 and the right half x 14..22, leaving a 4-unit gap
            // between them at x 10..14.
            moveTo(2f, 6f)
            lineTo(10f, 6f)
            lineTo(10f, 18f)
            lineTo(2f, 18f)
            close()
            moveTo(14f, 6f)
            lineTo(22f, 6f)
            lineTo(22f, 18f)
            lineTo(14f, 18f)
            close()
        }
        // Rounded outlines of both halves.
        path(
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineJoin = StrokeJoin.Round,
        ) {
            // The stroke is centred on the path, so each outline reaches 1 unit past the filled
            // rectangle on every side.
            roundRect(left = 2f, right = 10f)
            roundRect(left = 14f, right = 22f)
        }
        // Keys on each half.
        path(
            fill = SolidColor(Color.Black),
            fillAlpha = 1f,
        ) {
            // Each half gets two rows at y 8 and 10.8 of two 1.8-unit squares, at px..px+1.8 and
            // px+2.4..px+4.2. For px 3.9 this spans 3.9..8.1 inside 2..10, leaving a 1.9 margin on
            // both sides.
            val sz = 1.8f
            listOf(3.9f, 15.9f).forEach { px ->
                listOf(8f, 10.8f).forEach { sy ->
                    moveTo(px, sy)
                    lineTo(px + sz, sy)
                    lineTo(px + sz, sy + sz)
                    lineTo(px, sy + sz)
                    close()
                    moveTo(px + 2.4f, sy)
                    lineTo(px + 4.2f, sy)
                    lineTo(px + 4.2f, sy + sz)
                    lineTo(px + 2.4f, sy + sz)
                    close()
                }
                // Below the key rows, a bar 4.2 wide and 1.6 tall spans the same width as each
                // row.
                moveTo(px, 14f)
                lineTo(px + 4.2f, 14f)
                lineTo(px + 4.2f, 15.6f)
                lineTo(px, 15.6f)
                close()
            }
        }
    }.build()

/** Rounded rectangle spanning [left]..[right] horizontally and 6..18 vertically. */
fun PathBuilder.roundRect(left: Float, right: Float) {
    // Straight edges stop r short of every corner so that each arcTo closes a quarter circle of
    // radius 1.5. The path runs clockwise on screen from just right of the top-left corner, and
    // right minus left must be at least 2r for the top and bottom edges not to reverse.
    val r = 1.5f
    moveTo(left + r, 6f)
    lineTo(right - r, 6f)
    arcTo(r, r, 0f, isMoreThanHalf = false, isPositiveArc = true, right, 7.5f)
    lineTo(right, 16.5f)
    arcTo(r, r, 0f, isMoreThanHalf = false, isPositiveArc = true, right - r, 18f)
    lineTo(left + r, 18f)
    arcTo(r, r, 0f, isMoreThanHalf = false, isPositiveArc = true, left, 16.5f)
    lineTo(left, 7.5f)
    arcTo(r, r, 0f, isMoreThanHalf = false, isPositiveArc = true, left + r, 6f)
    close()
}
