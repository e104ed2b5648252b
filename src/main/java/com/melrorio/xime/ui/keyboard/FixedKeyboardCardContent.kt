/*
 * Sizes, positions and draws the fixed keyboard card inside its BoxWithConstraints scope. invoke
 * derives the card width, clamps offsetX so the card stays within maxWidth, and works out how far
 * the display cutout insets reach into the card so the content can be padded clear of them. When
 * onUndock is set, one remembered UndockPullState is shared by a vertical drag modifier that
 * builds up upward pull and by the UndockHandle drawn on top. A release at or past
 * UndockTriggerDistance calls onUndock. Each layout pass reports the card's window bounds to
 * onHandleMove and its height to the pull state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Content of the fixed-mode keyboard card inside a BoxWithConstraints
 * (card offset X, display cutout islands and edge-dependent corner radii).
 */
internal class FixedKeyboardCardContent(
    private val fixedWidth: Int,
    private val fallbackWidth: Int,
    private val offsetX: Int,
    private val density: Density,
    private val onUndock: (() -> Unit)?,
    private val onHandleMove: ((Any?, Any?, Any?, Any?) -> Unit)?,
    private val docked: Boolean,
    private val shape: Shape,
    private val topStartRounded: Boolean,
    private val topEndRounded: Boolean,
    private val panelColor: Color,
    private val handleColor: Color,
    private val handleTint: Color,
    private val cornerRadius: Float,
    private val content: @Composable () -> Unit,
) : @Composable BoxWithConstraintsScope.() -> Unit {
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        boxScope.apply {
            // A positive fixedWidth wins; zero or less falls back to resolvedFixedKeyboardWidth,
            // given maxWidth rounded to whole dp and fallbackWidth; either result is read as dp.
            val targetWidth =
                (
                    fixedWidth
                        .takeIf { it > 0 }
                        ?: resolvedFixedKeyboardWidth(maxWidth.value.roundToInt(), fallbackWidth)
                ).dp
            // The card is never wider than the container.
            var cardWidth = maxWidth.coerceAtMost(targetWidth)
            // Less than 1 dp left over: let the card take the full width.
            if (maxWidth - cardWidth < 1.dp) {
                // Example: maxWidth 400.6 dp and target 400 dp leave 0.6 dp, so the card becomes
                // 400.6 dp and maxOffset below drops to 0.
                cardWidth = maxWidth
            }
            // The card is centred by TopCenter and shifted from there, so it can move half the
            // spare width each way; maxWidth 400 dp and card 300 dp give a range of -50..50 dp.
            val maxOffset = (maxWidth - cardWidth) / 2
            // offsetX is read as dp; with no spare width the range collapses and the offset is
            // pinned to 0.
            val clampedOffset = offsetX.toFloat().coerceIn(-maxOffset.value, maxOffset.value)
            // Edges count as reached within 0.5 dp; when maxOffset is 0 both flags are true.
            val cardAtLeftEdge = clampedOffset <= -maxOffset.value + 0.5f
            val cardAtRightEdge = clampedOffset >= maxOffset.value - 0.5f
            val cutoutInsets = WindowInsets.displayCutout
            val layoutDirection = LocalLayoutDirection.current
            // Gap between the container's left edge and the card's left edge; offset -50 with
            // maxOffset 50 gives 0.
            val cardLeft = maxOffset + clampedOffset.dp
            // How far the left cutout inset reaches past the card's left edge; an inset of 30 dp
            // with cardLeft 10 dp leaves a 20 dp island.
            val cutoutLeft =
                with(density) { cutoutInsets.getLeft(density, layoutDirection).toDp() } -
                    cardLeft.coerceAtLeast(0.dp)
            // A card that starts right of the cutout gets no left island.
            val leftIslandWidth = cutoutLeft.coerceAtLeast(0.dp)
            val cutoutRight = with(density) { cutoutInsets.getRight(density, layoutDirection).toDp() }
            // Gap on the right side, the mirror of cardLeft; the right island below is found the
            // same way.
            val cardRight = maxWidth - cardLeft - cardWidth
            val rightIslandWidth = (cutoutRight - cardRight.coerceAtLeast(0.dp)).coerceAtLeast(0.dp)
            // Remembered so the drag callbacks, the layout callback and UndockHandle keep reading
            // and writing the same pull offset across recompositions.
            val pullState = remember { UndockPullState() }
            val draggableModifier =
                if (onUndock != null) {
                    // composed lets LocalDensity be read where the modifier is applied, so the
                    // pixel limits follow the current density.
                    Modifier.composed {
                        val localDensity = LocalDensity.current
                        val maxUndockPx = with(localDensity) { UndockMaxDrag.toPx() }
                        // Downward deltas are positive, so subtracting them makes an upward drag
                        // grow the pull, held between 0 and UndockMaxDrag in pixels.
                        Modifier.draggable(
                            state = rememberDraggableState { delta ->
                                pullState.upwardOffsetPx =
                                    (pullState.upwardOffsetPx - delta).coerceIn(0f, maxUndockPx)
                            },
                            orientation = Orientation.Vertical,
                            onDragStopped = {
                                if (pullState.upwardOffsetPx >= with(localDensity) { UndockTriggerDistance.toPx() }) {
                                    // Runs only when the release is at or past the trigger
                                    // distance; the pull is reset to 0 whether or not it fires.
                                    onUndock?.invoke()
                                }
                                pullState.upwardOffsetPx = 0f
                            },
                        )
                    }
                } else {
                    // With no undock callback, the card has neither drag handling nor a handle.
                    Modifier
                }
            // The card shape comes from cardShape, which also gets the docked state and both edge
            // flags.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .absoluteOffset(x = clampedOffset.dp)
                        .width(cardWidth)
                        .fillMaxSize()
                        .clip(
                            cardShape(
                                docked = docked,
                                shape = shape,
                                topStartRounded = topStartRounded,
                                topEndRounded = topEndRounded,
                                cardAtLeftEdge = cardAtLeftEdge,
                                cardAtRightEdge = cardAtRightEdge,
                            ),
                        )
                        .testTag("fixed-keyboard-card")
                        .then(draggableModifier)
                        .onGloballyPositioned { coordinates ->
                            pullState.containerHeightPx = coordinates.size.height
                            // Window bounds in pixels are passed as left, top, width and height to
                            // the untyped callback.
                            val bounds = coordinates.boundsInWindow()
                            onHandleMove?.invoke(bounds.left, bounds.top, bounds.width, bounds.height)
                        },
            ) {
                // Panel colour fills the whole card only when an island exists, so the strips left
                // by the padding below are not empty.
                if (leftIslandWidth > 0.dp || rightIslandWidth > 0.dp) {
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .keyboardPanelBackground(panelColor),
                    )
                }

                // Start and end padding keep the content clear of the cutout islands.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .padding(
                                start = leftIslandWidth,
                                end = rightIslandWidth,
                            ),
                ) {
                    // A docked card gets square top corners unless it touches both edges, as when
                    // it spans the full width; an undocked card always gets cornerRadius.
                    CompositionLocalProvider(
                        LocalKeyboardCardTopCorner provides
                            if (docked && (!cardAtLeftEdge || !cardAtRightEdge)) 0.dp else cornerRadius.dp,
                    ) {
                        content()
                    }
                }

                if (onUndock != null) {
                    // Placed last so the handle draws above the content.
                    UndockHandle(
                        modifier = Modifier.align(Alignment.TopCenter),
                        pullState = pullState,
                        handleColor = handleColor,
                        handleTint = handleTint,
                    )
                }
            }
        }
    }
}
