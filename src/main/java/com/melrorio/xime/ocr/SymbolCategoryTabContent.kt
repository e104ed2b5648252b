/*
 * Holds a symbol category tab's label, enabled flag, click handler, colours and modifier, and
 * implements a composable function type, so SymbolCategoryTab can be passed where a composable
 * lambda is expected.
 */
package com.melrorio.xime.ocr

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.keyboard.SymbolCategoryTab

internal class SymbolCategoryTabContent(
    private val label: String,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val color1: Color,
    private val color2: Color,
    private val color3: Color,
    private val modifier: Modifier
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments are passed by position, so their order must keep matching SymbolCategoryTab's
        // parameters.
        SymbolCategoryTab(
            label,
            enabled,
            onClick,
            color1,
            color2,
            color3,
            modifier
        )
    }
}
