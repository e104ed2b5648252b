package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A hidden preedit bubble keeps its place in the layout but draws nothing.
internal val HiddenPreeditBubble: Modifier = Modifier.alpha(0f)

// The preedit as a strip row: its styled text, at most width dp wide, described by label; a tap
// passes the letters before it to onTap, as PreeditLabel does, unless the row is hidden.
@Composable
internal fun PreeditStripRow(text: AnnotatedString, color: Color, label: String, width: Float, onTap: ((Int?) -> Unit)?, hidden: Boolean) {
    val tap = remember { PreeditTapPoint() }
    val slopPx = with(LocalDensity.current) { 6.dp.toPx() }
    val shownTap = onTap.takeIf { !hidden }
    Text(
        text,
        Modifier.clickable(enabled = shownTap != null) { shownTap?.invoke(tap.lettersBefore(slopPx)) }
            .then(tap.record()).widthIn(max = width.dp).semantics { contentDescription = label }
            .then(if (hidden) HiddenPreeditBubble else Modifier).then(tap.textModifier()),
        color = color, fontSize = 13.sp,
        onTextLayout = { tap.textLayout = it },
    )
}
