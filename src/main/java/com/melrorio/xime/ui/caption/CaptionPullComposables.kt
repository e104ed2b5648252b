/*
 * Provides fixed-size Material icon content lambdas and a layout modifier that right-aligns wide
 * content within a given width while taking up no width itself. Each icon function returns a
 * composable lambda rather than drawing directly, so callers can pass the icon as slot content.
 * The icons carry no content description.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.VerticalSplit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.ui.keyboard.CANDIDATE_ITEM_VERTICAL_PADDING

/** 指定尺寸的「确认」图标。 */
fun checkIconContent(size: Dp): @Composable () -> Unit = {
    Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(size))
}

/** 指定尺寸的「重新开始」图标。 */
fun restartIconContent(size: Dp): @Composable () -> Unit = {
    Icon(Icons.Filled.RestartAlt, contentDescription = null, modifier = Modifier.size(size))
}

/** 指定尺寸的「在新窗口打开」图标。 */
fun openInNewIconContent(size: Dp): @Composable () -> Unit = {
    Icon(Icons.Filled.OpenInNew, contentDescription = null, modifier = Modifier.size(size))
}

/** 指定尺寸的「竖向分屏」图标。 */
fun verticalSplitIconContent(size: Dp): @Composable () -> Unit = {
    Icon(Icons.Filled.VerticalSplit, contentDescription = null, modifier = Modifier.size(size))
}

/**
 * 自身不占宽度；内容宽于 [width] 时向左移出，使其右端落在 [width] 处，
 * 纵向按候选项的竖直内边距下移。
 */
fun Modifier.endAlignedWithin(width: Dp): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // Shift only when the content overflows. With width 100px and content 140px, x = 100 − 140 =
    // −40, so the right edge lands at 100. With content 60px, x stays 0 and the content keeps its
    // left edge.
    val x = minOf(0, width.roundToPx() - placeable.width)
    val y = CANDIDATE_ITEM_VERTICAL_PADDING.roundToPx()
    // A reported width of zero means siblings leave no room for this content. The reported height
    // is the unshifted content height, so the y offset is not included in it.
    layout(0, placeable.height) {
        placeable.place(x, y)
    }
}
