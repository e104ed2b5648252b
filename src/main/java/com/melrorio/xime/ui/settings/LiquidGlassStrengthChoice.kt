/*
 * Renders the liquid glass strength setting: a row of cards, one per LiquidGlassStrength entry,
 * each with a small picture of two sample keys, then a description and a cost note for the current
 * strength. The picker only reports taps through onSelect; the caller holds the chosen value and
 * passes it back in. The picture draws the lens shader over the keys when the strength has a lens,
 * the platform supports runtime shaders and the shared shader exists. In any other case it draws a
 * rim whose width grows with the strength's ordinal.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.settings.CandidateCommentContent
import com.melrorio.xime.settings.CandidateCommentMode
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.CornerInputChoice
import com.melrorio.xime.ui.keyboard.JapaneseLongVowelKey
import com.melrorio.xime.ui.keyboard.KeyLabelCaseChoice
import com.melrorio.xime.ui.keyboard.KeyboardTopStyle
import com.melrorio.xime.ui.keyboard.LetterRowGeometry
import com.melrorio.xime.ui.keyboard.SpaceHoldAction
import com.melrorio.xime.ui.keyboard.spacePunctuationKeys
import com.melrorio.xime.ui.theme.LiquidGlassStrength
import com.melrorio.xime.ui.theme.LiquidLensShader
import com.melrorio.xime.ui.theme.LocalKeyboardPalette
import kotlin.math.max
import kotlin.math.min

@Composable
internal fun LiquidGlassStrengthChoice(
    strength: LiquidGlassStrength,
    onSelect: (LiquidGlassStrength) -> Unit,
) {
    // The search anchor carries the same text as the heading, so the settings search can find this
    // block.
    Column(
        modifier = Modifier
            .settingsSearchAnchor("液态玻璃强度")
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "液态玻璃强度",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge
        )
        // Each card gets weight 1f, so the entries share the row's width equally.
        Row(
            modifier = Modifier.fillMaxWidth().choiceCardRowHeight(92.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One card per entry, in declaration order. Each test tag is built from the option id.
            LiquidGlassStrength.entries.forEach { option ->
                IllustratedChoiceCard(
                    label = option.label,
                    selected = strength == option,
                    onClick = { onSelect(option) },
                    modifier = Modifier.weight(1f),
                    tag = "liquid-glass-strength:" + option.id,
                    contentPadding = 6.dp,
                ) {
                    // The picture inside each card is drawn for that card's own option, not for
                    // the current strength.
                    LiquidGlassStrengthIllustration(option)
                }
            }
        }
        Column {
            // Descriptions and cost notes are picked by declaration order of LiquidGlassStrength,
            // so reordering its entries changes which text goes with which option. Ordinal 0 gets
            // no cost note.
            val description = when (strength.ordinal) {
                0 -> "原来的样子：按键一道细亮边。"
                1 -> "按键边缘像透镜，带一点彩虹色。"
                else -> "透镜更宽，彩虹色和高光更明显。"
            }
            // Every description is followed by the same sentence saying blur and transparency do
            // not change.
            Text(
                description + "模糊和透明度不跟着变。",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            // Only ordinals 1 and 2 get a cost note; ordinal 0 and any ordinal above 2 show none.
            when (strength.ordinal) {
                1 -> PerformanceCostNote(PerformanceCosts.Item.LIQUID_GLASS_STRONG)
                2 -> PerformanceCostNote(PerformanceCosts.Item.LIQUID_GLASS_STRONGEST)
            }
        }
    }
}

@Composable
internal fun LiquidGlassStrengthIllustration(strength: LiquidGlassStrength) {
    val surface = MaterialTheme.colorScheme.surface
    // A surface whose luminance is below 0.5 counts as dark, which decides the rim color below.
    val dark = surface.luminance() < 0.5f
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Two sample keys, A and S, are drawn side by side with the same effect.
        for (label in listOf("A", "S")) {
            val lens = strength.lens
            // The runtime shader is only used where the platform supports it.
            val lensModifier = if (lens != null && AndroidPlatform.runtimeShader) {
                // When the shared shader is null, lensModifier stays null and the key falls back
                // to the drawn rim.
                LiquidLensShader.shared?.let { shader ->
                    Modifier.drawWithCache {
                        // drawWithCache builds the brush once and reuses it until size or read
                        // state changes, rather than on every frame.
                        val brush = ShaderBrush(shader)
                        // The shader rectangle is drawn over the key's content; since this
                        // modifier comes after the clip, it keeps the rounded shape.
                        onDrawWithContent {
                            drawContent()
                            drawRect(brush)
                        }
                    }
                }
            } else {
                // Strengths without a lens, and platforms without runtime shaders, take the rim
                // drawing instead.
                null
            }
            // Each key takes half the row, is 38 dp high, and is clipped to a 7 dp rounded shape
            // before anything is drawn on it.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(surface)
                    .then(
                        lensModifier ?: Modifier.drawWithCache {
                            // The rim is white on a dark surface (luminance below 0.5) and black
                            // on a light one, at 35% alpha.
                            val rim = (if (dark) Color.White else Color.Black).copy(alpha = 0.35f)
                            // Rim width grows with ordinal: 1 dp, 1.5 dp and 2 dp for the first
                            // three strengths. The box is clipped first, so only the inner half of
                            // the centered stroke shows.
                            val stroke = Stroke(width = (1f + strength.ordinal * 0.5f).dp.toPx())
                            // The rim's corner radius is 7 dp, the same as the clip, so the stroke
                            // follows the key's rounded edge.
                            val radius = CornerRadius(7.dp.toPx())
                            onDrawWithContent {
                                drawContent()
                                // The rim is drawn after the content, so it lies over the
                                // background and the label.
                                drawRoundRect(color = rim, cornerRadius = radius, style = stroke)
                            }
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The label always uses onSurface, whatever the strength.
                Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, maxLines = 1)
            }
        }
    }
}
