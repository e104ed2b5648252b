/*
 * HandwritingLanguageHintContent keeps its text, colours and modifier and passes them to
 * HandwritingLanguageHint whenever it is invoked as a composable lambda. HandwritingLanguageHint
 * draws the text at 12 sp on a rounded background.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Hosts [HandwritingLanguageHint]. */
internal class HandwritingLanguageHintContent(
    private val text: String,
    private val color: Color,
    private val background: Color,
    private val modifier: Modifier,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HandwritingLanguageHint(
            text = text,
            color = color,
            background = background,
            modifier = modifier,
        )
    }
}

/** The language the handwriting pad reads, as a small label in [color] on [background]. */
@Composable
fun HandwritingLanguageHint(text: String, color: Color, background: Color, modifier: Modifier) {
    // Background comes before padding, so the 8 dp rounded fill covers the text and its 8 by 2 dp
    // inset.
    Text(
        text = text,
        color = color,
        fontSize = 12.sp,
        modifier = modifier
            .background(background, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
