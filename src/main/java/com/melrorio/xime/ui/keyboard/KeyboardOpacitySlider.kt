/*
 * Wraps a Material 3 slider that edits keyboard transparency and writes each move into two states,
 * the shared opacity float and a separate MutableState. OpacityThumbContent draws the thumb and
 * OpacityTrackContent draws the track. Both are built on each call from the dimensions and colors
 * held by the class. Callers invoke Content inside a Row, where weight(1f) gives the slider all
 * the width left over.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp

/**
 * height sets both the slider's own height and the thumb's height, and thumbColor is passed to
 * both the thumb and the track.
 */
internal class KeyboardOpacitySlider(
    private val height: Dp,
    private val state: MutableState<Float>,
    private val colors: SliderColors,
    private val interactionSource: MutableInteractionSource,
    private val opacity: MutableFloatState,
    private val thumbWidth: Dp,
    private val thumbColor: Color,
    private val trackHeight: Dp,
    private val activeTrackColor: Color,
    private val inactiveTrackColor: Color,
    private val trackCornerRadius: Dp
) {
    /**
     * With the range 0 to 0.7, a slider dragged to 0.7 stores 1 - 0.7 = 0.3, and a slider at 0
     * stores 1. Opacity set through this slider therefore stays between 0.3 and 1. A 24 dp thumb
     * gives a track factor of 24 / 24 = 1.
     */
    @Composable
    fun RowScope.Content() {
        // The slider shows transparency, the inverse of the stored opacity
        Slider(
            value = 1f - opacity.floatValue,
            onValueChange = {
                opacity.floatValue = 1f - it
                state.value = 1f - it
            },
            modifier = Modifier
                .weight(1f)
                .height(height)
                .semantics { }
                .testTag("keyboard-opacity-slider"),
            colors = colors,
            interactionSource = interactionSource,
            // Called as members: the classes' composable invoke is no function value the slider can call.
            thumb = { OpacityThumbContent(thumbWidth, height, thumbColor).invoke(it) },
            // The track draws the thumb's circle too: 12 dp times the factor is half the thumb's width.
            track = {
                OpacityTrackContent(
                    trackHeight,
                    trackCornerRadius,
                    inactiveTrackColor,
                    activeTrackColor,
                    thumbColor,
                    thumbWidth.value / 24f
                ).invoke(it)
            },
            valueRange = 0f..0.7f
        )
    }
}
