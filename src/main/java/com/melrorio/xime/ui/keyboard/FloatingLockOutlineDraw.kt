/*
 * Builds the cached geometry for the lock outline once per cache pass and hands it to
 * FloatingLockIndicatorDraw, which reads the flash and sweep values at each draw.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class FloatingLockOutlineDraw(
  private val enabled: Boolean,
  private val color: Color,
  private val nudge: FloatingLockNudge?,
  private val sweep: FloatingLockSweep,
) : (CacheDrawScope) -> DrawResult {
  override fun invoke(scope: CacheDrawScope): DrawResult {
    val halfWidth = scope.size.width / 2f
    val strokePx = with(scope) { 3.dp.toPx() }
    // Each third argument is half the width of the stroke that later draws that path: the 1 px
    // hairline and the 3 dp thick stroke.
    val hairlinePath = halfPath(scope, halfWidth, 0.5f)
    val outlinePath = halfPath(scope, halfWidth, strokePx / 2f)
    return with(scope) {
      val handleOutline = AndroidPath()
      // Measures the thick outline so the sweep traces the same path the flash draws.
      // handleOutline is a scratch path reused on every frame.
      val pathMeasure = PathMeasure().apply { setPath(outlinePath, false) }
      val hairline = Stroke(width = 1f)
      val thickStroke = Stroke(width = strokePx, cap = StrokeCap.Round)
      onDrawWithContent(
        FloatingLockIndicatorDraw(
          strokePx,
          enabled,
          hairlinePath,
          color,
          hairline,
          nudge,
          outlinePath,
          thickStroke,
          sweep,
          handleOutline,
          pathMeasure,
        )
      )
    }
  }
}
