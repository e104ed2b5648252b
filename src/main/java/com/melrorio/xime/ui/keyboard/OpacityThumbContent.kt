/*
 * Draws the slider thumb for the opacity control as a filled circle centred in a box of the given
 * width and height. The inner box is width by width, so its diameter follows width and not height.
 * It carries a test tag so UI tests can find it.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp

internal class OpacityThumbContent(
    private val width: Dp,
    private val height: Dp,
    private val color: Color
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(sliderState: SliderState) {
        Box(
            modifier = Modifier.size(width = width, height = height),
            contentAlignment = Alignment.Center,
        ) {
            // The clip to CircleShape is what makes the dot round, even though the background is
            // painted with a rectangle shape.
            Box(
                modifier = Modifier
                    .size(width)
                    .clip(CircleShape)
                    .background(color = color, shape = RectangleShape)
                    .testTag(tag = "keyboard-opacity-thumb"),
            )
        }
    }
}
