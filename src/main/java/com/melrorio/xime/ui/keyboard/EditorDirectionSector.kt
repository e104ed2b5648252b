/*
 * Builds the outline of a quarter-circle wedge that is centred on the key and opens toward one
 * direction, with a central square cut out.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * 方向扇形 shape：以按键中心为圆心、朝 [direction] 张开 90° 的扇形，中心挖掉一个方形。
 *
 * - 半径 = 短边一半减去 [inset]，不小于 0
 * - 中心方形的半边长 = 短边 / 6
 * - 按 East=0°/CW 记，扇形中线：
 *   - right = 0, down = 90, left = 180, up = 270；其他值按 left 处理
 */
data class EditorDirectionSector(val direction: String, val inset: Dp) : Shape {
  override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
    val side = size.minDimension
    val cx = size.width / 2f
    val cy = size.height / 2f
    val insetPx = with(density) { inset.toPx() }
    // The radius is in pixels. For a 120px short side and an 8px inset it is 60 - 8 = 52. If the
    // inset is larger than half the short side, the radius clamps to 0 and the wedge has no area.
    val outerR = ((side / 2f) - insetPx).coerceAtLeast(0f)
    // The start angle is the centre line minus 45°, so the 90° sweep straddles the centre line.
    // For "right" the arc runs from 315° through 0° to 45°.
    val sweepStart = when (direction) {
      "right" -> 315f
      "down" -> 45f
      "left" -> 135f
      "up" -> 225f
      else -> 135f
    }
    val path = Path().apply {
      // Starting at the centre with forceMoveTo false makes arcTo draw a line out to the arc
      // start, and close() goes back to the centre, which gives a pie slice.
      moveTo(cx, cy)
      arcTo(
        rect = Rect(cx - outerR, cy - outerR, cx + outerR, cy + outerR),
        startAngleDegrees = sweepStart,
        sweepAngleDegrees = 90f,
        forceMoveTo = false,
      )
      close()
    }
    val holeR = side / 6f
    val hole = Path().apply { addRect(Rect(cx - holeR, cy - holeR, cx + holeR, cy + holeR)) }
    // The Difference operation removes the square from the wedge. For a 120px side the hole spans
    // 40px around the centre.
    return Outline.Generic(Path.combine(PathOperation.Difference, path, hole))
  }
}
