/*
 * Draws a small marker chosen by kind: an 18 dp Close icon with one of two content descriptions,
 * or a short medium-weight label in the primary colour.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melrorio.xime.ui.i18n.Text

class ClipboardImageFailureContentBlock(
    val scheme: ColorScheme,
    val kind: Int,
) {
    @Composable
    operator fun invoke() {
        run {
            // kind 0 and kind 1 draw the same icon with the same size and tint, and differ only in
            // the content description that screen readers announce.
            when (kind) {
                0 -> {
                    // The icon has no click handler here, so any tap behaviour comes from whatever
                    // wraps this block.
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "\u4e0d\u663e\u793a\u6700\u8fd1\u622a\u56fe",
                        modifier = Modifier.size(18.dp),
                        tint = scheme.onSurfaceVariant,
                    )
                }

                1 -> {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "\u5173\u95ed\u56fe\u7247\u63d0\u793a",
                        modifier = Modifier.size(18.dp),
                        tint = scheme.onSurfaceVariant,
                    )
                }

                else -> {
                    // Every kind other than 0 and 1 lands here and shows labelSmall text instead
                    // of an icon.
                    Text(
                        text = "\u5f53\u524d",
                        fontWeight = FontWeight.Medium,
                        color = scheme.primary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
