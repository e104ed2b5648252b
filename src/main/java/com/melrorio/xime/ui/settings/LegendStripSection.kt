/*
 * Draws one legend strip. It holds a dimmed 11 sp label, an 8 dp gap and the 13 sp hint, then an
 * optional LegendAdded marker when showSpace is set, and a closing bar character.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text


@Composable
internal fun ColumnScope.LegendStripSection(
    labelColor: Color,
    label: String,
    hint: String,
    showSpace: Boolean,
) {
    LegendStrip {
        Text(label, color = labelColor.copy(alpha = 0.55f), fontSize = 11.sp, maxLines = 1)
        Spacer(Modifier.width(8.dp))
        Text(hint, color = labelColor, fontSize = 13.sp, maxLines = 1)
        if (showSpace) {
            // The marker goes between the hint and the bar, so it shows only when showSpace is
            // true.
            LegendAdded("\u2423")
        }
        // The bar is drawn last whatever showSpace is.
        Text("|", color = labelColor, fontSize = 13.sp, maxLines = 1)
    }
}
