/*
 * Draws the lock indicator over its content: a faint hairline outline when enabled, a thick
 * outline at the nudge's flash strength, and a partial thick outline that grows with the sweep
 * progress.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

internal class FloatingLockIndicatorDraw(
  private val strokeWidth: Float,
  private val enabled: Boolean,
  private val outlineFree: AndroidPath,
  private val color: Color,
  private val hairline: Stroke,
  private val nudge: FloatingLockNudge?,
  private val outlineFlash: AndroidPath,
  private val thickStroke: Stroke,
  private val sweep: FloatingLockSweep,
  private val handleOutline: AndroidPath,
  private val pathMeasure: PathMeasure,
) : (ContentDrawScope) -> Unit {
  override fun invoke(scope: ContentDrawScope) {
    scope.drawContent()
    with(scope) {
      // The area is too small to hold a stroke, so only the content is drawn.
      if (size.width <= strokeWidth || size.height <= strokeWidth) return@with
      if (enabled) halves(outlineFree, color.copy(alpha = color.alpha * 0.55f), hairline)
      val nudgeAlpha = nudge?.flash?.value ?: 0f
      if (nudgeAlpha > 0f) halves(outlineFlash, color.copy(alpha = color.alpha * nudgeAlpha), thickStroke)
      val progress = sweep.progress.value
      if (progress > 0f) {
        // getSegment appends to its destination, so the reused path is cleared first. Progress 0.5
        // copies the first half of the outline's length.
        handleOutline.reset()
        pathMeasure.getSegment(
          0f,
          pathMeasure.length * progress,
          handleOutline,
          true,
        )
        halves(handleOutline, color.copy(color.alpha * sweep.alpha.value), thickStroke)
      }
    }
  }
}
