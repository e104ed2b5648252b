/*
 * Draws the flick preview: a circular bubble holding one small disc for each labeled direction.
 * The selected direction's disc and text fade in over 120 ms. Each label's font size is capped by
 * its role, reduced under large system font scales, then fitted to its disc. Semantics expose a
 * combined description on the outer box and a selected flag on each disc.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun FlickPreviewContent(
    placement: PopupWindowPlacement,
    scale: Float,
    tagPrefix: String,
    labels: Map<KanaFlickDirection, String>,
    selected: KanaFlickDirection,
    bubbleColor: Color,
    density: Density,
    highlightColor: Color,
) {
    VerifyPopupWindowPlacement(placement)
    Box(
        modifier = Modifier
            .size(112.dp * scale)
            .testTag("$tagPrefix-flick-preview")
            .semantics {
                // Reads as the tap label, or 中 when there is none, then the selected label,
                // falling back to the enum name when that direction has no label.
                contentDescription = buildString {
                    append("Flick preview ")
                    append(labels[KanaFlickDirection.TAP] ?: "中")
                    append(", selected ")
                    append(labels[selected] ?: selected.name)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        val bubbleSize = 100.dp * scale
        val bubbleShape = CircleShape
        Box(
            modifier = Modifier
                .size(bubbleSize)
                .testTag("$tagPrefix-preview-bubble")
                .shadow(4.dp, bubbleShape)
                .background(bubbleColor, bubbleShape)
                .padding(5.dp * scale),
            contentAlignment = Alignment.TopStart,
        ) {
            KanaFlickDirection.entries.forEach { direction ->
                val active = selected == direction
                // This is animated before the empty-label skip, so every direction gets an
                // animation state on each composition. discScale moves between 0 and 1 as the
                // selection changes.
                val discScale by animateFloatAsState(
                    targetValue = if (active) 1f else 0f,
                    animationSpec = tween(durationMillis = 120),
                    label = "disc-${direction.name}",
                )
                // A missing or empty label skips only this direction, leaving no disc there.
                val text = labels[direction]?.takeIf { it.isNotEmpty() } ?: return@forEach
                // These caps are divided by the font scale next. At scale 1 and fontScale 1.25 the
                // tap cap becomes 24 / 1.25 = 19.2. Font scales below 1 leave the cap unchanged.
                val baseMax =
                    when {
                        direction == KanaFlickDirection.TAP -> 24f * scale
                        active -> 21f * scale
                        else -> 17f * scale
                    }
                // Large system font scales must not push the label past the disc.
                val baseMaxSp = baseMax / density.fontScale.coerceAtLeast(1f)
                val discSize = 30.dp * scale
                val fittedSize = KeyboardKeyMetrics.labelSizeSp(
                    text,
                    baseMaxSp,
                    discSize,
                    discSize,
                    density.fontScale,
                    1f,
                    1f,
                )
                // The background alpha runs from 0 when unselected to 0.20 when selected. The
                // selected semantic flag switches at once, without waiting for the animation.
                Box(
                    modifier = Modifier
                        .align(kanaDirectionAlignment(direction))
                        .size(discSize)
                        .testTag("$tagPrefix-preview-choice:${direction.name}")
                        .semantics { this.selected = active }
                        .background(
                            highlightColor.copy(alpha = discScale * 0.20f),
                            CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Text alpha eases from 0.75 to 1.0 with the same animation. The fitted size
                    // sets the font and, times 1.15, the line height.
                    Text(
                        text = punctuationKeyLabel(text),
                        color = highlightColor.copy(
                            alpha = 0.75f + discScale * 0.25f,
                        ),
                        fontSize = fittedSize.sp,
                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                        fontFamily = AppFonts.keyFontFamily,
                        maxLines = 1,
                        lineHeight = (fittedSize * 1.15f).sp,
                    )
                }
            }
        }
    }
}
