package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp

/** Clips the keyboard background beneath available rows, excluding only the split column. */
internal fun Modifier.clipSplitGapColumn(
    splitPosition: Pair<Int, Float>?,
    splitGap: SplitKeyboardGap?,
    surfaceOrigin: () -> Offset,
): Modifier = if (splitPosition == null) {
    this
} else {
    drawWithContent {
        // Without gap state, the content is drawn unclipped.
        val localGap = splitGap ?: run {
            drawContent()
            return@drawWithContent
        }
        val rowSpans = localGap.rowSpans
        // A split with no reported rows draws no background at all.
        if (rowSpans.isEmpty()) return@drawWithContent
        // Adding surfaceOrigin() moves the reported bounds into this surface's drawing space.
        val origin = surfaceOrigin()
        val clip = Path().apply {
            addRect(
                Rect(
                    left = rowSpans.minOf { origin.x + it.rootBounds.left },
                    top = rowSpans.minOf { origin.y + it.rootBounds.top },
                    right = rowSpans.maxOf { origin.x + it.rootBounds.right },
                    bottom = rowSpans.maxOf { origin.y + it.rootBounds.bottom },
                ),
            )
            // Each gap rectangle uses its own row's top and bottom, not the combined extent.
            rowSpans.forEach { span ->
                addRect(
                    Rect(
                        left = origin.x + span.gapBounds.left,
                        top = origin.y + span.rootBounds.top,
                        right = origin.x + span.gapBounds.right,
                        bottom = origin.y + span.rootBounds.bottom,
                    ),
                )
            }
        }
        clipPath(clip) { this@drawWithContent.drawContent() }
    }
}
