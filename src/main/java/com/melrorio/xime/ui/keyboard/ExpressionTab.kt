/*
 * Two small shared pieces of the expression panels: a rounded tab that tints its fill and text
 * while selected, and a centred, faded hint for an empty list.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One tab of the expression panels (emoji or kaomoji, a category, the recent list): [title] on a
 * faint [accentColor] fill while [selected].
 */
@Composable
fun ExpressionTab(
    title: String,
    selected: Boolean,
    textColor: Color,
    accentColor: Color,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    // The order matters: clip comes before background and clickable, so the tint and the click
    // ripple both follow the rounded shape. padding comes last, so the whole padded area responds
    // to taps.
    Box(
        modifier
            .heightIn(min = 32.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) accentColor.copy(alpha = 0.22f) else Color.Transparent)
            .clickable(onClick = onClick)
            .then(if (contentDescription != null) Modifier.semantics { this.contentDescription = contentDescription } else Modifier)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Limited to one ellipsised line, so a long title cannot make the tab taller; heightIn
        // keeps even short tabs at least 32 dp high.
        Text(title, color = if (selected) accentColor else textColor, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** The line a panel shows where its list is empty. */
@Composable
fun PanelEmptyHint(text: String, textColor: Color, modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // The hint uses the text colour at 60% alpha, so it reads as secondary in any colour
        // scheme.
        Text(text, color = textColor.copy(alpha = 0.6f), fontSize = 14.sp)
    }
}
