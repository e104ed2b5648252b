/*
 * Renders a number keyboard as a callable composable. A Box reports its placement through an
 * updater built from bounds, state and the constant 2. Inside the Box, the gap-light layer, the
 * swipe bubble overlay and the key grid are stacked in that order. The Rect held in state is
 * shared: the updater receives it, the bubble width is read from it, and the swipe handler passed
 * to NumberRows is built with it. Key padding reaches the keys through LocalKeyVisualPadding
 * rather than as an argument.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class NumberKeyboardContent(
    private val modifier: Modifier,
    private val bounds: LiveBounds,
    private val state: MutableState<Rect>,
    private val gapLight: KeyGapLightField,
    private val controller: SwipeBubbleController,
    private val bubbleColor: Color,
    private val bubbleBorderColor: Color,
    private val bubbleTextColor: Color,
    private val paddingHorizontal: Dp?,
    private val paddingVertical: Dp?,
    private val onKeyPress: (String) -> Unit,
    private val keyColor: Color,
    private val keyBorderColor: Color,
    private val enabled: Boolean,
    private val keyWidth: Float,
    private val keyHeight: Float,
    private val onKeyPressDown: (String) -> Unit,
    private val label: String
) {
    @Composable
    operator fun invoke() {
        // Missing paddings fall back to 2dp
        val effectivePaddingHorizontal: Dp = paddingHorizontal ?: 2.dp
        val effectivePaddingVertical: Dp = paddingVertical ?: 2.dp
        // The updater is remembered with bounds as its only key, so the same instance is kept
        // across recompositions until bounds changes.
        val onGloballyPositioned: Modifier = modifier.onGloballyPositioned(remember(bounds) {
            KeyButtonBoundsUpdater(bounds, state, 2)
        })
        val alignment: Alignment = Alignment.TopStart
        Box(
            modifier = onGloballyPositioned,
            contentAlignment = alignment
        ) {
            // This layer is drawn first, so it sits under the overlay and the keys.
            // matchParentSize makes it take the Box's size without affecting how the Box is
            // measured.
            KeyGapLightLayer(gapLight, Modifier.matchParentSize())
            // Reading state.value during composition subscribes this scope to the Rect, so a new
            // Rect recomposes the overlay. For example, a Rect spanning 20 to 116 px gives a
            // bubbleKeyWidthPx of 96.
            val cap: Rect = state.value
            val bubbleKeyWidthPx: Float = cap.width
            KeyboardSwipeBubbleOverlay(
                controller = controller,
                bubbleColor = bubbleColor,
                bubbleBorder = bubbleBorderColor,
                bubbleText = bubbleTextColor,
                bubbleKeyWidthPx = bubbleKeyWidthPx,
            )
            // Every key under NumberRows reads this padding. For example, with paddingHorizontal
            // null and paddingVertical 4.dp, start and end are 2.dp and top and bottom are 4.dp.
            CompositionLocalProvider(
                LocalKeyVisualPadding provides PaddingValues(
                    start = effectivePaddingHorizontal,
                    top = effectivePaddingVertical,
                    end = effectivePaddingHorizontal,
                    bottom = effectivePaddingVertical
                )
            ) {
                val new: Modifier = Modifier.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
                // The grid fills the Box but leaves KeyboardGridBottomMargin free at the bottom.
                val paddingValues: Dp = KeyboardGridBottomMargin
                Column(
                    modifier = new.padding(bottom = paddingValues),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The handler is recreated only when bounds or controller changes. The state
                    // and the constant 1 are captured from the first composition for that key
                    // pair.
                    val onSwipe = remember(bounds, controller) {
                        T9KeyboardSwipeOverlayLambda(bounds, controller, state, 1)
                    }
                    // The arguments are positional, so their order must match the parameters of
                    // NumberRows; bubbleBorderColor and bubbleTextColor are passed among the key
                    // colours.
                    NumberRows(
                        onKeyPress,
                        keyColor,
                        bubbleBorderColor,
                        keyBorderColor,
                        enabled,
                        keyWidth,
                        keyHeight,
                        onKeyPressDown,
                        onSwipe,
                        bubbleTextColor,
                        label
                    )
                }
            }
        }
    }
}
