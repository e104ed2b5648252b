/*
 * Holds a symbol button's label, click handler, modifier, colours and enabled flag, and implements
 * a composable function type, so SymbolButton can be passed where a composable lambda is expected.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.keyboard.SymbolButton

internal class SymbolButtonContent(
    private val label: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val color1: Color,
    private val color2: Color,
    private val enabled: Boolean,
    private val color3: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are passed by position, so their order must keep matching SymbolButton's
        // parameters.
        SymbolButton(
            label,
            onClick,
            modifier,
            color1,
            color2,
            enabled,
            color3
        )
    }
}
