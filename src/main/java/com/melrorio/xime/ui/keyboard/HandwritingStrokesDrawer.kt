/*
 * Draws a handwriting session onto a Compose DrawScope. Finished strokes and the in-progress
 * stroke, when it has points, are each passed to KanaMarks.renderStrokes with the same colors,
 * guide flag and width.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import com.melrorio.xime.handwriting.KanaMarks

fun DrawScope.drawHandwritingStrokes(
    session : HandwritingInputSession,
    strokeColor : Color,
    currentStrokeColor: Color,
    drawGuide : Boolean ) {
    val strokes = session.strokes
    val currentStroke = session.currentStroke

    // Combine completed strokes with current stroke for drawing
    val allStrokes = strokes + listOfNotNull(
        currentStroke.takeIf { it.isNotEmpty() }
    )
    // The fixed 3.5dp width is converted for the current density, so at density 2 it becomes 7px.
    val strkWidth = 3.5f.dp.toPx()
    allStrokes.forEach { stroke ->
        KanaMarks.renderStrokes(
            drawScope = this,
            strokeColor,
            drawGuide,
            strokeWidth = strkWidth , currentStrokeColor, points = stroke)
    }
    KanaMarks.renderStrokes(
        drawScope = this,
        strokeColor,
        drawGuide,
        strokeWidth = strkWidth , currentStrokeColor, points = emptyList())

}
