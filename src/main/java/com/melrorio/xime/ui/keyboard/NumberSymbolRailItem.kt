/*
 * Draws one row of a lazy list of number symbols. The index chooses the symbol, and the key fills
 * the width at a fixed row height. The press-down and click callbacks are both bound to that
 * symbol.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

internal class NumberSymbolRailItem(
    private val items: List<String>,
    private val rowHeight: Dp,
    private val onKeyPress: (String) -> Unit,
    private val backgroundColor: Color,
    private val textColor: Color,
    private val onKeyPressDown: (String) -> Unit,
    private val fontSize: TextUnit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items; otherwise get throws.
        val s: String = items.get(index)
        // The tag uses the position rather than the symbol, so index 3 gives "number-symbol:3".
        val modifier: Modifier = Modifier.fillMaxWidth(1.0f).height(rowHeight).testTag("number-symbol:" + index)

        // Keying on both the callback and the symbol keeps the lambda stable across
        // recompositions. A new lambda is created only if the symbol at this index or the callback
        // changes.
        val onClick: () -> Unit = remember(onKeyPress, s) {
            {
                onKeyPress.invoke(s)
            }
        }

        val onPressDown: () -> Unit = remember(onKeyPressDown, s) {
            {
                onKeyPressDown.invoke(s)
            }
        }

        // The arguments are positional, so their order must match the parameters of
        // NumberSymbolKey.
        NumberSymbolKey(
            s,
            onClick,
            backgroundColor,
            textColor,
            modifier,
            onPressDown,
            fontSize
        )
    }
}
