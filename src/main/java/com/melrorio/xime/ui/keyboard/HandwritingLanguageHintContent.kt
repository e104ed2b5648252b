package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Hosts [HandwritingLanguageHint]. */
internal class HandwritingLanguageHintContent(
    private val text: String,
    private val color: Color,
    private val background: Color,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // All four values are passed to HandwritingLanguageHint unchanged, so the hint can be
        // handed around as a composable lambda.
        HandwritingLanguageHint(
            text = text,
            color = color,
            background = background,
            modifier = modifier,
        )
    }
}
