/*
 * Renders a list of log lines as small text rows, choosing a color from markers found inside each
 * line. The first matching rule wins.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/** One text row per log line, tinted by its level. */
internal fun LazyListScope.logContentItems(logLines: List<String>) {
    items(logLines) { line ->
        val color = if (line.contains(" [E] ") || line.contains("ERROR")) {
            MaterialTheme.colorScheme.error
        } else if (line.contains(" [W] ") || line.contains("WARNING")) {
            MaterialTheme.colorScheme.secondary
        } else if (line.contains(" [F] ") || line.contains("FATAL")) {
            MaterialTheme.colorScheme.error.copy(alpha = 0.8f)
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        Text(
            text = line, color = color, fontSize = 12.sp,
        )
    }
}
