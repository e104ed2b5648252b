/*
 * Draws one entry of a lazy list of stroke-side symbols. For a given index it looks up the symbol
 * and draws a StrokeSymbolItem that fills the width at the shared row height. Both the press and
 * the release callbacks pass that same symbol on.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

@Suppress("FunctionName")
internal class StrokeKeyboardItemContent(
    private val items: List<String>,
    private val customSymbols: List<String>?,
    private val rowHeight: Dp,
    private val commitSymbol: (String) -> Unit,
    private val onKeyPressDown: (String) -> Unit,
    private val keyBackgroundColor: Color,
    private val keyTextColor: Color,
    private val symbolFontSize: TextUnit,
) {
    /**
     * Runs inside a lazy list's item block, so index must lie within items or the lookup throws;
     * the test tag reuses that index, e.g. index 3 gives stroke-side-symbol:3.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val symbol = items[index]
        // The item is enabled only when customSymbols is non-null. Pressing commits the symbol,
        // and releasing hands it to onKeyPressDown.
        StrokeSymbolItem(
            symbol = symbol,
            onPress = { commitSymbol(symbol) },
            onRelease = { onKeyPressDown(symbol) },
            backgroundColor = keyBackgroundColor,
            textColor = keyTextColor,
            enabled = customSymbols != null,
            fontSize = symbolFontSize,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(rowHeight)
                    .testTag("stroke-side-symbol:$index"),
        )
    }
}
