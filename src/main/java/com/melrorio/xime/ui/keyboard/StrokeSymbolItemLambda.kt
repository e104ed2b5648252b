/*
 * Keeps every argument of a StrokeSymbolItem call, so the call can be held as an object and run
 * later. Invoking it forwards each field unchanged.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit

@Suppress("FunctionName")
internal class StrokeSymbolItemLambda(
    private val symbol: String,
    private val onPress: () -> Unit,
    private val onRelease: () -> Unit,
    private val backgroundColor: Color,
    private val textColor: Color,
    private val modifier: Modifier,
    private val fontSize: TextUnit,
    private val enabled: Boolean,
) {
    /**
     * Each call draws with the values captured at construction, so changing any of them needs a
     * new instance.
     */
    @Composable
    operator fun invoke() {
        StrokeSymbolItem(
            symbol = symbol,
            onPress = onPress,
            onRelease = onRelease,
            backgroundColor = backgroundColor,
            textColor = textColor,
            modifier = modifier,
            fontSize = fontSize,
            enabled = enabled,
        )
    }
}
