package com.melrorio.xime.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.withStyle
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.tr

/** A note naming other settings pages: each name of [jumps] found in [text] stands out in the primary colour. */
@Composable
fun SettingsJumpText(
    text: String,
    jumps: List<String>,
    style: TextStyle,
    color: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    modifier: Modifier = Modifier,
) {
    val primary = MaterialTheme.colorScheme.primary
    // Translation runs first, so the names stand out in the translated text.
    val text = tr(text)
    val jumps = jumps.map { tr(it) }
    val shown = buildAnnotatedString {
        var at = 0
        while (at < text.length) {
            val next = jumps.filter { it.isNotEmpty() }.mapNotNull { jump -> text.indexOf(jump, at).takeIf { it >= 0 }?.let { it to jump } }
                .minByOrNull { it.first }
            if (next == null) {
                append(text.substring(at))
                break
            }
            append(text.substring(at, next.first))
            withStyle(SpanStyle(color = primary, fontWeight = FontWeight.Medium)) { append(next.second) }
            at = next.first + next.second.length
        }
    }
    Text(shown, modifier = modifier, color = color, style = style)
}
