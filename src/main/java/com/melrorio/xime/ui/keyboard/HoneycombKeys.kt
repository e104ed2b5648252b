/*
 * Provides the composition local for the honeycomb edge setting and a layout modifier that
 * measures key label content into an inset box inside the key's bounds; the inset only applies
 * when both width and height are bounded.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints

/**
 * 蜂窝键盘的边缘设置，默认取 [DefaultHoneycombEdge]。
 */
val LocalHoneycombEdge = staticCompositionLocalOf { DefaultHoneycombEdge }

/** 标签区（文字/图标/小字）：约束有界时四周留白，内容测成固定大小放进留白后的区域。
 *
 * 默认左右各内缩 1/8 宽、上下各内缩 1/8 高；[fullWidth] 时左右不缩、上下各内缩 1/4 高。
 * 约束无界时按原约束测量，大小随内容。
 */
fun honeycombLabelArea(fullWidth: Boolean = false): Modifier = Modifier.layout { measurable, constraints ->
  if (!constraints.hasBoundedWidth || !constraints.hasBoundedHeight) {
    // An unbounded side has no maximum to inset from, so the content is measured with the incoming
    // constraints and keeps its own size.
    measurable.measure(constraints).let {
      layout(it.width, it.height) { it.placeRelative(0, 0) }
    }
  } else {
    // With 96x80 bounds the inset is 12 and insetY is 10, so the child is fixed at 72x60 and
    // placed at (12,10); with fullWidth it is 96x40 at (0,20).
    val inset = if (fullWidth) 0 else constraints.maxWidth / 8
    val insetY = constraints.maxHeight / (if (fullWidth) 4 else 8)
    val side = constraints.maxWidth - inset * 2
    val sideY = constraints.maxHeight - insetY * 2
    val placeable = measurable.measure(Constraints.fixed(side, sideY))
    layout(constraints.maxWidth, constraints.maxHeight) {
      placeable.placeRelative(inset, insetY)
    }
  }
}
