/*
 * Supplies the content lambda for a BoxWithConstraints while the keyboard is being resized. The
 * box is placed at the rect's top-left in pixels, sized in dp from width and height, and clipped
 * to a shape from shapeFor. After each layout it reports its window bounds through
 * positionCallback. The rect is checked against the scope's maxWidth, with a half-pixel tolerance,
 * to decide whether it touches the left or right edge. That result drives both the clip shape and
 * the top corner radius provided to the content.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/** The radius of the keyboard card's top corners, for content that shapes its own top. */
val LocalKeyboardCardTopCorner = staticCompositionLocalOf<Dp> { 0.dp }

/**
 * Content slot for [FloatingKeyboardContainer] while resizing:
 * the keyboard is placed at [rect], sized [width] × [height] and clipped to its card shape.
 */
internal fun ResizeContent(
    rect: ResizeRect,
    width: Float,
    height: Float,
    positionCallback: (Float, Float, Float, Float) -> Unit,
    floating: Boolean,
    cardShape: Shape,
    topRounded: Boolean,
    bottomRounded: Boolean,
    cornerRadius: Float,
    content: @Composable () -> Unit,
    shapeFor: (
        floating: Boolean,
        cardShape: Shape,
        topRounded: Boolean,
        bottomRounded: Boolean,
        leftEdge: Boolean,
        rightEdge: Boolean,
    ) -> Shape,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val constraints = constraints
    val isLeft = rect.left <= 0.5f
    val isRight = rect.right >= constraints.maxWidth - 0.5f
    val clipShape = shapeFor(floating, cardShape, topRounded, bottomRounded, isLeft, isRight)
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .absoluteOffset { IntOffset(rect.left.roundToInt(), rect.top.roundToInt()) }
            .size(width = width.dp, height = height.dp)
            .clip(clipShape)
            .testTag("fixed-keyboard-resize-preview")
            .onGloballyPositioned { coordinates ->
                val bounds = coordinates.boundsInWindow()
                // The bounds are passed as left, top, right, bottom in window coordinates, and
                // this runs again whenever the box's global position changes.
                positionCallback(bounds.left, bounds.top, bounds.right, bounds.bottom)
            },
    ) {
        // A floating card that doesn't span the full width keeps square top corners.
        val topCorners = if (floating && (!isLeft || !isRight)) 0f else cornerRadius
        // For example, with maxWidth 1080, a floating rect from 0 to 1079.6 touches both edges, so
        // topCorners is cornerRadius. If left were 40, topCorners would be 0. A non-floating card
        // always gets cornerRadius.
        CompositionLocalProvider(LocalKeyboardCardTopCorner provides topCorners.dp) {
            // Content reads this radius from LocalKeyboardCardTopCorner, which is 0.dp wherever no
            // value is provided.
            content()
        }
    }
}
