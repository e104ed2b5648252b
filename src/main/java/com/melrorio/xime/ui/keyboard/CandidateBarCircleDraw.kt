/*
 * Draws circles centred in the draw area whose size and opacity follow a progress value read at
 * draw time.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class CandidateBarCircleDraw(
    private val progress: (() -> Number)?,
    private val color: Color,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            val value = progress?.invoke()?.toFloat() ?: 0f
            // Null progress counts as 0; value 0 to 1 moves alpha from 0.18 to 0.48 and radius
            // from 0.55 to 0.9 of the shorter side.
            drawCircle(
                color = color.copy(alpha = 0.3f * value + 0.18f),
                radius = (value * 0.35f + 0.55f) * size.minDimension,
            )
        }
    }
}

// Circle that grows and brightens with the progress value.
internal class CandidateBarPulseDraw(
    private val progress: () -> Number,
    private val color: Color,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            val value = progress().toFloat()
            val pulseColor = color.copy(alpha = value * 0.3f + 0.3f)
            val baseDiameter = 30.dp.toPx()
            // Value 0 gives a 30dp diameter and value 1 gives 42dp, halved here for the radius;
            // alpha goes from 0.3 to 0.6.
            drawCircle(
                color = pulseColor,
                radius = (12.dp.toPx() * value + baseDiameter) / 2f,
            )
        }
    }
}
