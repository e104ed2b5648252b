/*
 * Draws a row of rounded vertical bars, one per level, sized from the canvas and scaled by the
 * constructor factors; each bar is centred vertically and coloured from a repeating palette.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal class SpectrumBars(
    private val barCount: Int,
    private val widthScale: Float,
    private val gapScale: Float,
    private val levels: ArrayList<State<Float>>,
    private val heightScale: Float,
    private val alphaScale: Float,
    private val colors: List<Color>,
) : (DrawScope) -> Unit {
        override fun invoke(scope: DrawScope) {
            val canvasWidth = scope.size.width
            val canvasHeight = scope.size.height
            // Example: width 100, barCount 5 and widthScale 2 give barWidth 10; gapScale 0.5 then
            // gives gap 5, total width 70 and startX 15.
            val barWidth = canvasWidth / (barCount * widthScale)
            val gap = barWidth * gapScale
            val totalWidth = barCount * barWidth + (barCount - 1) * gap
            // Bars are centred horizontally within the canvas
            val startX = (canvasWidth - totalWidth) / 2f

            for (index in 0 until barCount) {
                // levels needs at least barCount entries; the clamp keeps silent bars visible as a
                // short stub and stops any bar reaching full height.
                val amp = levels[index].value.coerceIn(0.05f, 0.98f)
                val barHeight = amp * canvasHeight * heightScale
                val left = startX + index * (barWidth + gap)
                // Colours repeat when there are fewer than barCount of them; alphaScale 0 gives
                // alpha 0.5 and alphaScale 1 gives 1.0.
                val color = colors[index % colors.size].copy(alpha = 0.5f + alphaScale * 0.5f)
                scope.drawRoundRect(
                    color = color,
                    topLeft = Offset(left, (canvasHeight - barHeight) / 2f),
                    size = Size(barWidth, barHeight),
                    cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f),
                )
            }
        }
    }
