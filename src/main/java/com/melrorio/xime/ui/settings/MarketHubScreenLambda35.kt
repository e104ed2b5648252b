/*
 * Builds composable content lambdas for plugin settings and keyboard screens: a plugin header row,
 * emoji and kaomoji tabs, a key symbol label and an hourly typing chart. Each function captures
 * its arguments and returns a lambda with a receiver scope (LazyItemScope, RowScope,
 * BoxWithConstraintsScope or ColumnScope) that a caller passes as slot content. The only shared
 * mutable state is the showKaomoji MutableState handed to the tabs, which both tabs read for their
 * selected flag and write on click before calling onTabChange. The key label reads maxWidth and
 * maxHeight from its BoxWithConstraintsScope receiver, so it has to run inside a
 * BoxWithConstraints.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text as MaterialText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.AppFonts
import com.melrorio.xime.ui.keyboard.ExpressionTab
import com.melrorio.xime.ui.keyboard.LocalKeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.keyLabelSizeSp
import com.melrorio.xime.ui.keyboard.punctuationKeyLabel

// --- Plugin header row: category icon tile, plugin name and category label ---

internal fun pluginHeaderContent(
    iconBackground: Color,
    category: String,
    iconTint: Color,
    info: PluginInfo,
): @Composable LazyItemScope.() -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Clip comes before background, so the fill is painted only inside the rounded 16dp shape
        // of the 64dp tile.
        Box(
            modifier = Modifier.size(64.dp).clip(RoundedCornerShape(16.dp)).background(iconBackground),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, so its contentDescription is null and screen readers skip
            // it; at 36dp it sits centred in the 64dp tile with 14dp of margin on each side.
            Icon(
                pluginCategoryIcon(category),
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = iconTint,
            )
        }
        // This gap keeps the icon tile 16dp away from the text column.
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all the row width left after the 64dp tile and the 16dp
        // spacer.
        Column(Modifier.weight(1f)) {
            // Falls back to the plugin id when the plugin has no display name.
            Text(
                text = info.name.ifEmpty { info.id },
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(Modifier.height(2.dp))
            // If pluginCategoryLabel returns an empty string for this category, a fixed fallback
            // label is shown instead.
            Text(
                text = pluginCategoryLabel(category).ifEmpty { "\u63d2\u4ef6" },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// --- Expression tabs: emoji / kaomoji switch ---

internal fun expressionTabsContent(
    firstColor: Color,
    secondColor: Color,
    onTabChange: () -> Unit,
    showKaomoji: MutableState<Boolean>,
): @Composable RowScope.() -> Unit = {
    ExpressionTab(
        "Emoji",
        !showKaomoji.value,
        firstColor,
        secondColor,
        Modifier.testTag("expression-emoji"),
        onClick = {
            showKaomoji.value = false
            onTabChange()
        },
    )
    ExpressionTab(
        "\u989c\u6587\u5b57",
        showKaomoji.value,
        firstColor,
        secondColor,
        Modifier.testTag("expression-kaomoji"),
        onClick = {
            showKaomoji.value = true
            onTabChange()
        },
    )
}

// --- Key symbol label sized to the available key area ---

internal fun keySymbolContent(
    symbol: String,
    baseFontSize: TextUnit,
    density: Density,
    symbolColor: Color,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val fontSizeSp = keyLabelSizeSp(
        symbol,
        baseFontSize.value,
        maxWidth,
        maxHeight - 4.dp,
        density.fontScale,
        LocalKeyboardInputPreferences.current.keyTextScale,
    )
    MaterialText(
        text = punctuationKeyLabel(symbol),
        modifier = Modifier.padding(vertical = 2.dp),
        color = symbolColor,
        fontSize = fontSizeSp.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = AppFonts.keyFontFamily,
        lineHeight = (fontSizeSp * 1.2f).sp,
        maxLines = 1,
    )
}

// --- Hourly typing activity chart with optional peak hour ---

internal fun hourlyActivityContent(
    data: TypingStatsData,
    barColor: Color,
    trackColor: Color,
    peakHour: Int?,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.padding(16.dp)) {
        // At least 1 so bar heights never divide by zero.
        val maxCount = data.hours.max().coerceAtLeast(1L)
        // The chart is drawn at full width and 56dp tall, and every bar is scaled against the same
        // maxCount.
        Canvas(modifier = Modifier.fillMaxWidth().height(56.dp)) {
            // The width is split evenly among the entries, so 24 entries over 240 px give 10 px
            // slots.
            val slot = size.width / data.hours.size
            // The list index is used as the hour. Each bar height is proportional to its count, so
            // with a 56 px canvas, a count of 5 and a maxCount of 10 the bar is 28 px tall.
            data.hours.forEachIndexed { hour, count ->
                val barHeight = size.height * count / maxCount
                // The full-height track is drawn first so that the bar painted next sits on top of
                // it. Using 70% of the slot leaves a gap, so a 10 px slot gives a 7 px column and
                // a 3 px space.
                drawRect(
                    color = trackColor,
                    topLeft = Offset(hour * slot, 0f),
                    size = Size(slot * 0.7f, size.height),
                )
                // The bar's top is set to the canvas height minus the bar height, so bars grow up
                // from the bottom edge; a 28 px bar on a 56 px canvas starts at y = 28.
                drawRect(
                    color = barColor,
                    topLeft = Offset(hour * slot, size.height - barHeight),
                    size = Size(slot * 0.7f, barHeight),
                )
            }
        }
        // Only five fixed hour labels are passed to AxisLabels, not one label per bar.
        AxisLabels(listOf("0 \u70b9", "6", "12", "18", "23 \u70b9"))
        // The peak line is shown only when a peak hour is given, and it covers that hour to the
        // next one, so 14 reads 14:00 to 15:00 after the prefix.
        if (peakHour != null) {
            Text(
                text = "\u9ad8\u5cf0 $peakHour:00\u2013${peakHour + 1}:00",
                modifier = Modifier.padding(top = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
