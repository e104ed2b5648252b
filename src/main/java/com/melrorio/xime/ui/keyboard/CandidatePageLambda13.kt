/*
 * Holds the arguments of one RailKey call and replays them when invoked; the changed and defaults
 * values are accepted in the constructor but not kept.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class CandidatePageLambda13(private val onClick: () -> Unit, private val firstColor: Color, private val secondColor: Color, private val modifier: Modifier, private val flag: Boolean, private val firstSize: Float, private val secondSize: Float, private val values: PaddingValues, private val content: @Composable () -> Unit, changed: Int, defaults: Int) {
    @Composable
    operator fun invoke() {
        // The arguments are passed in the order they were captured.
        RailKey(onClick, firstColor, secondColor, modifier, flag, firstSize, secondSize, values, content)
    }
}
