/*
 * Draws the direction hints on a kana key. Each label is measured at its base size in sp: the tap
 * label uses minWidthScale and the other directions use minHeightScale. One shared shrink factor
 * is derived so the center plus two opposite hints fit the box. Every label is drawn at that
 * factor, the tap in highlightColor and the rest in gray.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp

@Composable
private fun BoxWithConstraintsScope.KanaHintLabelsContent(
    density: Density,
    minWidthScale: Float,
    minHeightScale: Float,
    highlightColor: Color,
    style: TextStyle,
    key: KanaFlickKey,
    measurer: TextMeasurer,
) {
    val labels =
        KanaFlickDirection.entries.mapNotNull { direction ->
            key.choice(direction)?.let { direction to it }
        }
    // Holds each label's full measured size in pixels; later steps read both its width and its
    // height.
    val rectangularWidth =
        labels.associate {
            it.first to
                    measurer.measure(
                        punctuationKeyLabel(it.second.label),
                        style = style.copy(
                            fontSize = (if (it.first == KanaFlickDirection.TAP) minWidthScale else minHeightScale).sp,
                            lineHeight = ((if (it.first == KanaFlickDirection.TAP) minWidthScale else minHeightScale) * 1.15f).sp,
                        ),
                    ).size
        }
    // The key must offer a TAP choice, since getValue throws when the map lacks it. Absent side
    // directions count as 0 below.
    val tapIntrinsic = rectangularWidth.getValue(KanaFlickDirection.TAP)
    val tapWidth = tapIntrinsic.width
    val tapHeight = tapIntrinsic.height
    val vertical = maxOf(
        rectangularWidth[KanaFlickDirection.UP]?.height ?: 0,
        rectangularWidth[KanaFlickDirection.DOWN]?.height ?: 0,
    )
    val horizontal = maxOf(
        rectangularWidth[KanaFlickDirection.LEFT]?.width ?: 0,
        rectangularWidth[KanaFlickDirection.RIGHT]?.width ?: 0,
    )
    val widthRoom = with(density) { maxWidth.toPx() } - 2f
    val heightRoom = with(density) { maxHeight.toPx() } - 2f

    // Shrink every label evenly so the center and both opposite hints fit in the key.
    val availableAtMax = minOf(
        widthRoom.coerceAtLeast(1f) / maxOf(1, tapWidth + horizontal * 2),
        heightRoom.coerceAtLeast(1f) / maxOf(1, tapHeight + vertical * 2),
    )
    // The factor never enlarges the labels. With room 98×58 px, tap 40×30, horizontal 20 and
    // vertical 20, it is min(98/80, 58/70) ≈ 0.83, so every size shrinks to 83%. maxOf(1, …)
    // avoids dividing by zero.
    val scale = minOf(1f, availableAtMax)
    // Each hint's test tag combines the center's romaji with the direction name.
    for ((direction, choice) in labels) {
        Text(
            text = punctuationKeyLabel(choice.label),
            modifier = Modifier
                .align(kanaDirectionAlignment(direction))
                .testTag("kana-key-hint:${key.center.romaji}:${direction.name}"),
            color = if (direction == KanaFlickDirection.TAP) highlightColor else Color.Gray,
            maxLines = 1,
            style = style.copy(
                fontSize = ((if (direction == KanaFlickDirection.TAP) minWidthScale else minHeightScale) * scale).sp,
                lineHeight = ((if (direction == KanaFlickDirection.TAP) minWidthScale else minHeightScale) * scale * 1.15f).sp,
            ),
        )
    }
}
