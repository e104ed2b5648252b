/*
 * Draws the floating lock handle. When disabled it is a flat 40 by 4 dp pill. Otherwise it is a
 * padlock whose line width scales with the corner radius and which wobbles sideways while the
 * nudge shake runs.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

internal class FloatingLockHandleDraw(
  private val enabled: Boolean,
  private val color: Color,
  private val radiusDp: Float,
  private val nudge: FloatingLockNudge?,
) : (DrawScope) -> Unit {
  override fun invoke(scope: DrawScope) =
    with(scope) {
      if (!enabled) {
        val half = 20.dp.toPx()
        val thick = 2.dp.toPx()
        drawRoundRect(
          color = color,
          topLeft = center - Offset(half, thick),
          size = Size(half * 2f, thick * 2f),
          cornerRadius = CornerRadius(thick),
        )
        return@with
      }
      val r = min(radiusDp.dp.toPx(), size.height)
      val dpPx = 1.dp.toPx()
      val dp = r / dpPx
      // Gives the unit width in dp from the radius, clamped to 0.6..1.0. A radius of 18 dp gives
      // (18-6)/12 = 1.0, and 12 dp gives 0.5, which is raised to 0.6. Every lock part is a
      // multiple of u.
      val wDp = ((dp - 6f) / 12f).coerceIn(0.6f, 1.0f).dp
      val bodyCorner = dp / 2f
      val stroke = wDp.toPx() * 1.4f
      val u = wDp.toPx()
      // Damped horizontal wobble while the shake animation runs.
      var shakeOffset = 0f
      if (nudge != null) {
        val t = nudge.shake.value
        // Applies only strictly inside (0, 1). The wobble is three decaying cycles of up to 3 dp;
        // for example, t = 1/12 gives 11/12 × 3 ≈ 2.75 dp.
        if (!(t <= 0f) && !(t >= 1f)) {
          shakeOffset = (1f - t) * sin(t * 6f * PI.toFloat()) * 3f
        }
      }
      val cx = center.x + dpPx * shakeOffset
      val top = 6f * u
      val arcHalfW = 3f * u
      val bodyLeft = cx - arcHalfW
      // The shackle legs end half the capped radius above the bottom edge. The body top sits one
      // unit above that point, so the legs overlap it.
      val attachY = size.height - dpPx * bodyCorner
      val arcTop = stroke / 2f + (attachY - top)
      // Angles 180 through 360 trace the top half of a 6u circle, forming the shackle's curve.
      drawArc(
        color = color,
        startAngle = 180f,
        sweepAngle = 180f,
        useCenter = false,
        topLeft = Offset(bodyLeft, arcTop),
        size = Size(arcHalfW * 2f, arcHalfW * 2f),
        style = Stroke(width = stroke),
      )
      listOf(bodyLeft, cx + arcHalfW).forEach { xx ->
        drawLine(
          color = color,
          start = Offset(xx, arcTop + arcHalfW),
          end = Offset(xx, attachY),
          strokeWidth = stroke,
        )
      }
      val keyTop = attachY - u
      val keyLeft = cx - 4.5f * u
      val keyRadius = u * 1.6f
      drawRoundRect(
        color = color,
        topLeft = Offset(keyLeft, keyTop),
        size = Size(9f * u, 7f * u),
        cornerRadius = CornerRadius(keyRadius),
      )
    }
}
