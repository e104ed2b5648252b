/*
 * Builds composable content lambdas and a measure policy for the OCR camera panel. The label
 * factories wrap fixed strings in a row-scoped Text with a caller-chosen colour. lineHeightLayout
 * sizes each line from the font size and aligns the first baseline. The last two helpers yield a
 * toolbar section header for lazy lists and a settings icon for boxes. Every function returns a
 * lambda rather than emitting UI, so callers pass the results as content slots.
 */
package com.melrorio.xime.ocr

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.menubar.SectionHeader
import kotlin.math.roundToInt

// Plain text label used as the content of a row button.
private fun textLabel(text: String, color: Color): @Composable RowScope.() -> Unit = {
    Text(text, color = color)
}

/**
 * Each label factory builds a new lambda per call, capturing only the colour; the text is fixed.
 */
internal fun allowCameraLabel(color: Color) = textLabel("\u5141\u8bb8\u76f8\u673a", color)

internal fun switchImeLabel(color: Color) = textLabel("\u5207\u6362\u8f93\u5165\u6cd5", color)

internal fun collapseLabel(color: Color) = textLabel("\u6536\u8d77", color)

internal fun retakeLabel(color: Color) = textLabel("\u91cd\u62cd", color)

internal fun cancelLabel(color: Color) = textLabel("\u53d6\u6d88", color)

internal fun saveLabel(color: Color) = textLabel("\u4fdd\u5b58", color)

internal fun selectAllLabel(color: Color) = textLabel("\u5168\u9009", color)

internal fun copyLabel(color: Color) = textLabel("\u590d\u5236", color)

internal fun cutLabel(color: Color) = textLabel("\u526a\u5207", color)

internal fun pasteLabel(color: Color) = textLabel("\u7c98\u8d34", color)

internal fun retryLabel(color: Color) = textLabel("\u91cd\u8bd5", color)

internal fun cancelInputLabel(color: Color) = textLabel("\u53d6\u6d88\u672c\u6b21\u8f93\u5165", color)

// Measures the child without a minimum height and gives the line 1.35x the font size,
// kept within the incoming height constraints.
internal fun lineHeightLayout(fontSize: TextUnit): MeasureScope.(Measurable, Constraints) -> MeasureResult =
    { measurable, constraints ->
        val placeable = measurable.measure(constraints.copy(minHeight = 0))
        val height = (fontSize.toPx() * 1.35f).roundToInt()
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        val baseline = placeable[FirstBaseline]
        layout(placeable.width, height, emptyMap()) {
            // Shifts the child so its first baseline sits fontSize pixels from the top. For a 20
            // px font the line is 27 px tall, and a child baseline of 18 gives y = 2. Width comes
            // from the child, and no alignment lines are passed up to the parent.
            placeable.placeRelative(0, fontSize.roundToPx() - baseline)
        }
    }

/**
 * The title and hint strings are fixed, and only the colour varies per caller.
 */
internal fun toolbarSectionHeader(color: Color): @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        "\u5de5\u5177\u680f",
        "\u957f\u6309\u62d6\u52a8\u6392\u5e8f\uff1b\u62d6\u8fc7\u5206\u9694\u7ebf\u5373\u79fb\u5230\u83dc\u5355\u6216\u4e0d\u4f7f\u7528",
        color,
    )
}

/**
 * The null content description marks the icon as decorative for accessibility, and the size is
 * fixed at 24 dp.
 */
internal fun settingsIcon(tint: Color): @Composable BoxScope.() -> Unit = {
    Icon(Icons.Default.Settings, null, Modifier.size(24.dp), tint)
}
