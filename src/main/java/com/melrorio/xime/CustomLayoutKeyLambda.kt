/*
 * Works as one draw callback whose branch is chosen by classId: branch 0 draws the blank "_" key
 * as a dashed rounded outline, and every other id passes the key and colour to drawStroke with its
 * own factor.
 */
package com.melrorio.xime

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.keyboard.drawStroke

private class CustomLayoutKeyLambda(
    private val key: String,
    private val color: Color,
    private val classId: Int,
) : (Any?) -> Any? {
    override fun invoke(receiver: Any?): Any? {
        return when (classId) {
    0 -> with(receiver as DrawScope) {
        // For any other key, branch 0 draws nothing and yields Unit.
        if (key != "_") return@with
    val radius = 9f.dp.toPx()
    val thickness = 1f.dp.toPx()
    val dash = 5f.dp.toPx()
    val gap = 4f.dp.toPx()
    drawRoundRect(
        color = color,
        cornerRadius = CornerRadius(radius, radius),
        style = Stroke(
            width = thickness,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(dash, gap), 0f),
        ),
    )
}
    // Only id 1 uses 0.13f; any id other than 0 or 1 falls through to 0.1627907f.
    1 -> drawStroke(receiver as DrawScope, key, color, 0.13f)
    else -> drawStroke(receiver as DrawScope, key, color, 0.1627907f)
        }
    }
}
