/*
 * Wraps two composable layers in callable classes. Each holds a swipe bubble controller, three
 * colors and a font size, and its invoke passes them unchanged to its layer, so the layer can be
 * kept as a value and called later inside composition.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class PressBubbleComposable(
    private val controller: SwipeBubbleController,
    private val bubbleColor: Color,
    private val textColor: Color,
    private val borderColor: Color,
    private val fontSizePx: Float,
) {
    @Composable
    operator fun invoke() {
        PressBubbleLayer(
            controller = controller,
            bubbleColor = bubbleColor,
            textColor = textColor,
            borderColor = borderColor,
            fontSizePx = fontSizePx,
        )
    }
}

class SwipeBubbleOverlayComposable(
    private val controller: SwipeBubbleController,
    private val bubbleColor: Color,
    private val textColor: Color,
    private val borderColor: Color,
    private val fontSizePx: Float,
) {
    @Composable
    operator fun invoke() {
        // Arguments go by position, so they must follow the overlay's parameter order.
        KeyboardSwipeBubbleOverlay(
            controller,
            bubbleColor,
            textColor,
            borderColor,
            fontSizePx,
        )
    }
}
