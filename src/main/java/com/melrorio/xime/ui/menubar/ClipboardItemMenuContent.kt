/*
 * Places a long-press menu card next to a target rectangle on a full-screen scrim. The card's x is
 * clamped inside an 8 dp margin. Its y goes below the target unless the card's measured height
 * would cross the bottom margin, and then above it. The height is unknown until the card is first
 * laid out, so it is held in state and fed back from onSizeChanged, which can move the card on the
 * next frame.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import com.melrorio.xime.ui.i18n.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** One row of a long-press menu: its label and what choosing it does. */
data class LongPressMenuAction(val label: String, val onClick: () -> Unit)

/**
 * The long-press menu of a clipboard item over the whole screen: a [scrim] that dismisses it, and a
 * [card] under [targetRectPx] (moved down by [backdropFrameOffsetY]; over it where there is no room
 * below) with the [manualPreview] text under its [previewLabel], then the [actions], the one at
 * [pinIndex] marked with a pin. A chosen row closes the menu, then runs.
 */
@Composable
fun BoxWithConstraintsScope.clipboardItemMenuContent(
    containerTag: String,
    onDismiss: () -> Unit,
    targetRectPx: Rect,
    backdropFrameOffsetY: Dp,
    scrim: Color,
    density: Density,
    manualPreview: String?,
    card: Color,
    actionListTag: String,
    previewLabel: String?,
    actions: List<LongPressMenuAction>,
    foreground: Color,
    pinIndex: Int?,
) {
    /**
     * Drawn before the card so it lies beneath it; a tap anywhere outside the card lands here and
     * dismisses the menu.
     */
    Box(Modifier.fillMaxSize().background(scrim).clickable(onClick = onDismiss).testTag(containerTag))
    /**
     * Example: a maxWidth of 200 dp gives 184 dp, and 400 dp gives the 240 dp cap.
     */
    val width = minOf(maxWidth - 16.dp, 240.dp)
    val margin = with(density) { 8.dp.toPx() }
    /**
     * The upper bound is raised to the margin on narrow screens, because coerceIn throws when its
     * minimum exceeds its maximum. Example at density 1: maxWidth 400 and width 240 give a range
     * of 8..152, so a target left of 300 becomes 152.
     */
    val x = targetRectPx.left.coerceIn(margin, (with(density) { (maxWidth - width).toPx() } - margin).coerceAtLeast(margin))
    /**
     * Zero until the first measure, so the first frame tests the below position with no height.
     * The value is not keyed to the target, so it carries over between targets.
     */
    var menuHeight by remember { mutableIntStateOf(0) }
    val below = targetRectPx.bottom + with(density) { backdropFrameOffsetY.toPx() }
    /**
     * Example in px: maxHeight 800, margin 8, below 700 and height 150 give 850, which exceeds
     * 792, so y becomes the target top minus 150, floored at 8.
     */
    val y = if (below + menuHeight <= with(density) { maxHeight.toPx() } - margin) below
    else (targetRectPx.top - menuHeight).coerceAtLeast(margin)
    /**
     * The offset lambda reads x and y in px; onSizeChanged reports the height that feeds the
     * placement test above.
     */
    Column(
        Modifier.offset { IntOffset(x.roundToInt(), y.roundToInt()) }.width(width)
            .onSizeChanged { menuHeight = it.height }
            .clip(RoundedCornerShape(12.dp)).background(card).padding(vertical = 4.dp),
    ) {
        // The label appears only together with a preview, and the preview is cut to three lines
        // with an ellipsis.
        if (manualPreview != null) {
            if (previewLabel != null) Text(previewLabel, Modifier.padding(horizontal = 12.dp), color = foreground.copy(alpha = 0.6f), fontSize = 11.sp)
            androidx.compose.material3.Text(
                manualPreview, Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = foreground, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis,
            )
        }
        Column(Modifier.testTag(actionListTag)) {
            actions.forEachIndexed { index, action ->
                Row(
                    Modifier.fillMaxWidth().clickable { onDismiss(); action.onClick() }.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null pinIndex, or one outside the list, matches no row, so no pin is
                    // shown.
                    if (index == pinIndex) {
                        Icon(Icons.Filled.PushPin, null, Modifier.size(14.dp), tint = foreground)
                        Spacer(Modifier.width(6.dp))
                    }
                    Text(action.label, color = foreground, fontSize = 14.sp)
                }
            }
        }
    }
}
