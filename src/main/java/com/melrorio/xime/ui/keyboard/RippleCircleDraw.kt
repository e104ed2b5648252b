/*
 * Draws a key's ripple as a filled circle centred at the touch x and the vertical middle, growing
 * with progress and fading as exitProgress rises toward 1. Its animated states are read on each
 * invoke, so every frame reflects their current values.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private class RippleCircleDraw(
    private val progress: Animatable<Float, AnimationVector1D>,
    private val targetRadius: (() -> Float)?,
    private val color: Color,
    private val exitProgress: State<Float>,
    private val touchX: MutableFloatState,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val rippleProgress = progress.value
        val alpha = rippleProgress * (1f - exitProgress.value)
        // The negated test returns for zero, negative or NaN alpha, so nothing invisible gets
        // drawn.
        if (!(alpha > 0f)) return

        val target = targetRadius?.invoke() ?: 0f
        val w = drawScope.size.width
        val h = drawScope.size.height
        // Clamping keeps a touch that slides off the key inside its width.
        val x = touchX.floatValue.coerceIn(0f, w)

        // 最终半径：触点到较远一侧的水平距离与整个高度构成的斜边
        val distToCorner = kotlin.math.max(x, w - x).toDouble()
        val fullRadius = kotlin.math.hypot(distToCorner, h.toDouble()).toFloat()
        // For example, w=100, h=40 and x=30 give hypot(70, 40) ≈ 80.6, well past the far corners,
        // which lie only h/2 above and below the centre.
        val r = progress.value * fullRadius

        // A target of 0 gives 0.2×alpha, and a target of 1 gives 0.36×alpha.
        val centerAlpha = (target * 0.16f + 0.2f) * alpha

        drawScope.drawCircle(
            color = color.copy(alpha = centerAlpha),
            radius = r,
            center = Offset(x, h / 2f),
        )
    }
}
