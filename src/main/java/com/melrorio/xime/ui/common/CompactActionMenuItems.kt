/*
 * Lays out the compact action menu's body and gives popups an entrance animation: a one-line
 * header over one CompactMenuRow per entry, and a composed modifier that animates once.
 */
package com.melrorio.xime.ui.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import com.melrorio.xime.ui.theme.CompactMenuRow

// The compact action menu's rows under its header (when there is one); a row's tap closes the
// menu and runs the entry.
@Composable
internal fun CompactActionMenuItems(
    headerText: String,
    entries: List<CompactActionMenuEntry>,
    headerColor: Color,
    style: TextStyle,
    onDismiss: () -> Unit,
) {
    Column {
        if (headerText.isNotEmpty()) {
            Text(
                headerText,
                Modifier.padding(horizontal = CompactMenuStyle.HorizontalPadding, vertical = CompactMenuStyle.VerticalPadding),
                color = headerColor, style = style, maxLines = 1,
            )
        }
        for (entry in entries) {
            // onDismiss runs before entry.onClick, so the entry's action runs with the menu
            // already asked to close. An untagged entry gets a plain Modifier, and a null tint
            // becomes Color.Unspecified.
            CompactMenuRow(
                entry.label, { onDismiss(); entry.onClick() }, entry.tag?.let { Modifier.testTag(it) } ?: Modifier,
                entry.icon, entry.enabled, color = entry.tint ?: Color.Unspecified,
            )
        }
    }
}

// A popup's entrance: it fades in and grows to full size from origin.
internal fun Modifier.cyPopupEnter(origin: TransformOrigin): Modifier = composed {
    // composed gives each use of the modifier its own progress. LaunchedEffect(Unit) runs the 150
    // ms climb from 0 to 1 once, not on each recomposition.
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(150)) }
    graphicsLayer {
        // At progress 0.5 the scale is 0.9 + 0.05 = 0.95 and alpha is 0.5.
        scaleX = 0.9f + 0.1f * progress.value
        scaleY = scaleX
        alpha = progress.value
        transformOrigin = origin
    }
}
