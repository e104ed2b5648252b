/*
 * Shows the legend row for the space punctuation key. It uses the configured key or, without one,
 * an "f" key. When a dedicated key exists, a caption whose wording depends on isDown follows.
 * Items are spaced 10 dp apart and centred vertically.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.keyboard.SpacePunctuationKey

import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.SpacePunctuationLegend(
    spacePunctuationKey: SpacePunctuationKey?,
    hasDedicatedSpacePunctuationKey: Boolean,
    labelColor: Color,
    isDown: Boolean,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (spacePunctuationKey != null) {
            // An empty alternate becomes a null support label. The apostrophe hint appears only
            // when a dedicated key exists.
            LegendKey(
                keyLabel = spacePunctuationKey.primary,
                supportLabel = spacePunctuationKey.alternate.ifEmpty { null },
                hintLabel = if (hasDedicatedSpacePunctuationKey) "'" else null,
                primaryColor = labelColor,
            )
        } else {
            // Without a configured key, fall back to the "f" key with the apostrophe hint.
            LegendKey(
                keyLabel = "f",
                hintLabel = "'",
                primaryColor = if (hasDedicatedSpacePunctuationKey) labelColor else null,
            )
        }
        // The caption appears only with a dedicated key, so the fallback without one shows the key
        // alone with no primary colour.
        if (hasDedicatedSpacePunctuationKey) {
            // Only the middle fragment changes with isDown; the text before and after it stays
            // fixed.
            LegendCaption(
                "\u6253\u62fc\u97f3\u65f6" +
                    (if (isDown) "\u4e0b\u6ed1" else "\u4e0a\u6ed1") +
                    "\u63d2\u5165\u5206\u8bcd",
                annotatedSingleQuoteTokens = true,
            )
        }
    }
}
