package com.melrorio.xime.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.melrorio.xime.ui.i18n.Text

// A sample candidate line: its name (bold in primary when highlighted), the subtitle when given,
// then the candidates in one row.
@Composable
internal fun CandidateLine(name: String, candidates: List<String>, subtitle: String?, highlighted: Boolean = false) {
    val scheme = MaterialTheme.colorScheme
    Text(name, color = if (highlighted) scheme.primary else scheme.onSurface, fontWeight = if (highlighted) FontWeight.Bold else null)
    if (subtitle != null) Text(subtitle, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    Text(candidates.joinToString("  "), color = scheme.onSurface, maxLines = 1)
}
