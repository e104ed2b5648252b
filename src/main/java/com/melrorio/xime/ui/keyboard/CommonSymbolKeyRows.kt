/*
 * Builds a four-row numeric and symbol key panel inside a parent column. The rows hold the fixed
 * digits 1 to 5, then up to five caller-supplied symbols, then a "符号" function key with up to four
 * symbols, then mode, "123" and space keys. Every press or long press reports a string through
 * onKeyClick or onKeyLongClick. Symbol keys send the text they show, while function keys send
 * fixed identifiers. The colours, enabled flag, corner radius and elevation are passed to every
 * button unchanged.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * Needs a ColumnScope because each Row takes weight(1f), which splits the column's height equally
 * among the four rows.
 */
@Composable
fun ColumnScope.commonSymbolKeyRows(
        topRowKeys: List<SymbolKey>,
        bottomRowKeys: List<SymbolKey>,
        onKeyClick: (String) -> Unit,
        onKeyLongClick: (String) -> Unit,
        useFullWidth: Boolean,
        backgroundColor: Color,
        textColor: Color,
        functionBackgroundColor: Color,
        functionTextColor: Color,
        isEnabled: Boolean,
        cornerRadius: Float,
        elevation: Float
) {
    Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        // The digits are literal strings and are not resolved through useFullWidth, so this row
        // looks the same in both width modes.
        listOf("1", "2", "3", "4", "5").forEach { symbol ->
            KeyButton(
                    text = symbol,
                    onClick = { onKeyClick(symbol) },
                    backgroundColor = backgroundColor,
                    textColor = textColor,
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    onLongClick = { onKeyLongClick(symbol) },
                    isEnabled = isEnabled,
                    cornerRadius = cornerRadius,
                    shadowElevation = elevation
            )
        }
    }

    Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        // Keys past the fifth are dropped. Because every button has weight 1, a shorter list
        // widens the remaining keys instead of leaving gaps: three keys each take a third of the
        // row, and an empty list still leaves an empty row of full height.
        topRowKeys.take(5).forEach { key ->
            val symbol = key.resolve(useFullWidth)
            KeyButton(
                    text = symbol,
                    onClick = { onKeyClick(symbol) },
                    backgroundColor = backgroundColor,
                    textColor = textColor,
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    onLongClick = { onKeyLongClick(symbol) },
                    isEnabled = isEnabled,
                    cornerRadius = cornerRadius,
                    shadowElevation = elevation
            )
        }
    }

    Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        // Weight 1.3 beside four keys of weight 1 gives this key 1.3/5.3, about 24.5% of the row,
        // and each symbol about 18.9%. The key reports its own label as the key string.
        KeyButton(
                text = "符号",
                onClick = { onKeyClick("符号") },
                backgroundColor = functionBackgroundColor,
                textColor = functionTextColor,
                modifier = Modifier.weight(1.3f),
                fontSize = 12.sp,
                onLongClick = { onKeyLongClick("符号") },
                isEnabled = isEnabled,
                cornerRadius = cornerRadius,
                shadowElevation = elevation
        )

        // Only four symbols are taken, so the function key plus the symbols make at most five
        // keys, matching the rows above.
        bottomRowKeys.take(4).forEach { key ->
            val symbol = key.resolve(useFullWidth)
            KeyButton(
                    text = symbol,
                    onClick = { onKeyClick(symbol) },
                    backgroundColor = backgroundColor,
                    textColor = textColor,
                    modifier = Modifier.weight(1f),
                    fontSize = 16.sp,
                    onLongClick = { onKeyLongClick(symbol) },
                    isEnabled = isEnabled,
                    cornerRadius = cornerRadius,
                    shadowElevation = elevation
            )
        }
    }

    Row(
            modifier = Modifier.fillMaxWidth().weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        // The label is read from LocalTextModeLabel, but the click always reports "mode", whatever
        // the label is. No fontSize is passed, so KeyButton's default size applies.
        KeyButton(
                text = LocalTextModeLabel.current,
                onClick = { onKeyClick("mode") },
                backgroundColor = functionBackgroundColor,
                textColor = functionTextColor,
                modifier = Modifier.weight(1.2f),
                onLongClick = { onKeyLongClick("mode") },
                isEnabled = isEnabled,
                cornerRadius = cornerRadius,
                shadowElevation = elevation
        )

        KeyButton(
                text = "123",
                onClick = { onKeyClick("123") },
                backgroundColor = functionBackgroundColor,
                textColor = functionTextColor,
                modifier = Modifier.weight(1.2f),
                fontSize = 12.sp,
                onLongClick = { onKeyLongClick("123") },
                isEnabled = isEnabled,
                cornerRadius = cornerRadius,
                shadowElevation = elevation
        )

        // Weights 1.2, 1.2 and 1.25 total 3.65, which gives the space key about 34% of the row. It
        // reports a single space character for both click and long press.
        SpaceKeyButton(
                onClick = { onKeyClick(" ") },
                isEnabled = isEnabled,
                backgroundColor = backgroundColor,
                textColor = textColor,
                label = "空格",
                modifier = Modifier.weight(1.25f),
                onLongClick = { onKeyLongClick(" ") },
                cornerRadius = cornerRadius,
                shadowElevation = elevation,
                labelFontSize = 12.sp
        )
    }
}
