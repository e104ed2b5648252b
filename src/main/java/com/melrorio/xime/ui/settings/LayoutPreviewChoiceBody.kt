/*
 * Draws the preview shown inside a layout choice card. With no rows it falls back to a keyboard
 * icon whose description is the layout's display name. Otherwise it draws a miniature keyboard
 * from the rows, setting its flags from the layout kind and from whether the layout id is found
 * among the custom keyboard layouts.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Keyboard
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.LayoutKind

internal class LayoutPreviewChoiceBody(
    private val rows: List<String>,
    private val qwertyPreviewStagger: Dp,
    private val widthOf: (String) -> Float,
    private val layout: InputLayout,
    private val contentColor: Color,
    private val containerColor: Color,
    private val evenMergedKeys: Boolean,
) {
    @Composable
    operator fun BoxScope.invoke() {
        if (rows.isEmpty()) {
            Icon(
                imageVector = Icons.Outlined.Keyboard,
                contentDescription = "${layout.displayName}布局",
                tint = contentColor
            )
        } else {
            // Alphabetic, merged and zhuyin layouts get the alpha key surface; every other kind is
            // drawn on the default surface.
            val kinds =
                setOf(LayoutKind.ALPHABETIC, LayoutKind.MERGED, LayoutKind.ZHUYIN)
            // Key hints are hidden on a near-black container. The last row is highlighted only for
            // merged layouts that are not custom. Punctuation units wrap only when evenMergedKeys
            // is set and the layout is custom. Since one flag needs the custom lookup to be null
            // and the other needs it non-null, no layout gets both.
            GuideText.MiniatureKeyboard(
                rows = rows,
                useAlphaKeySurface = layout.kind in kinds,
                accentColor = contentColor,
                modifier = Modifier.testTag("layout-preview:${layout.id}"),
                showKeyHints = !GuideText.isNearBlack(containerColor),
                highlightLastRow =
                    layout.kind == LayoutKind.MERGED &&
                        CustomKeyboardLayouts.find(layout.id) == null,
                leadingStagger = qwertyPreviewStagger,
                wrapPunctuationUnits =
                    evenMergedKeys && CustomKeyboardLayouts.find(layout.id) != null,
                widthOf = widthOf
            )
        }
    }
}
