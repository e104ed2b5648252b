/*
 * Lays out one legend line inside a row. It shows a dimmed label, then the key labels, then an
 * optional note passed to LegendAdded, which an ellipsis can precede. All text is limited to one
 * line.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text as MaterialText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text


@Composable
internal fun RowScope.LegendEntryRow(
    labelColor: Color,
    label: String,
    keys: List<String>,
    note: String?,
    showEllipsis: Boolean,
    firstKeyColor: Color,
) {
    // The label uses labelColor at 55% alpha and 10 sp, so it reads quieter than the 13 sp keys.
    Text(label, color = labelColor.copy(alpha = 0.55f), fontSize = 10.sp, maxLines = 1)
    Spacer(Modifier.width(10.dp))
    for ((index, key) in keys.withIndex()) {
        // The gap goes only between keys, so three keys get two 12 dp spacers and none follows the
        // last.
        if (index > 0) Spacer(Modifier.width(12.dp))
        // Key labels use the Material Text directly rather than the imported Text used for the
        // label. The first key alone gets firstKeyColor and medium weight.
        MaterialText(
            key,
            color = if (index == 0) firstKeyColor else labelColor,
            fontSize = 13.sp,
            fontWeight = if (index == 0) FontWeight.Medium else null,
            maxLines = 1,
        )
    }
    // With a null note nothing follows the keys, and showEllipsis has no effect.
    note?.let {
        // With no keys the note sits right after the label's 10 dp spacer, so no extra 12 dp gap
        // is added.
        if (keys.isNotEmpty()) Spacer(Modifier.width(12.dp))
        if (showEllipsis) {
            Text("\u2026", color = labelColor.copy(alpha = 0.55f), fontSize = 13.sp, maxLines = 1)
            Spacer(Modifier.width(12.dp))
        }
        LegendAdded(it)
    }
}
