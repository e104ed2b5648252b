/*
 * Renders the opacity slider track as a full-width spacer of fixed height whose drawing is handed
 * to OpacityTrackDraw. The draw object is remembered against all of its inputs, including the
 * slider state. It is rebuilt only when one of them changes, and it reads the state's current
 * fraction each time it draws.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

internal class OpacityTrackContent(
    private val height: Dp,
    private val radius: Dp,
    private val trackColor: Color,
    private val fillColor: Color,
    private val thumbColor: Color,
    private val thumbRadius: Float
) : @Composable (SliderState) -> Unit {
    @Composable
    override fun invoke(sliderState: SliderState) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth(fraction = 1f)
                .height(height = height)
                .drawBehind(
                    remember(radius, trackColor, sliderState, fillColor, thumbColor, thumbRadius) {
                        // radius goes into the draw class's first Dp parameter, which that class
                        // uses as the amount the track extends past the ends, half on each side.
                        OpacityTrackDraw(radius, trackColor, sliderState, fillColor, thumbColor, thumbRadius)
                    }
                ),
        )
    }
}
