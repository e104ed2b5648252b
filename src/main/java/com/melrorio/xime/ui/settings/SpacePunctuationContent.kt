/*
 * Draws a small picture of the keyboard's bottom row so the settings can show where punctuation
 * keys sit beside the space key. SpacePunctuationContent gets the left and right keys from
 * spacePunctuationKeys and lays out a row of weighted boxes, shrinking the space key by one unit
 * for each flag. SpacePunctuationIllustration only wraps it in LegendKeyboardColors, so the
 * Material colors the row uses become keyboard colors.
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
internal fun SpacePunctuationContent(leftPunctuation: Boolean, rightPunctuation: Boolean) {
    // Either key may come back null; the left one then falls back to fixed symbols, while a
    // missing right key is simply not drawn.
    val (leftKey, rightKey) = spacePunctuationKeys(leftPunctuation, rightPunctuation, true, false, false)
    // Read once here so every key label and hint shares one text color.
    val onSurface = MaterialTheme.colorScheme.onSurface

    // One key: its weight is its share of the row width, every key is 34 dp tall, and a
    // highlighted key gets the primary color at 30% alpha instead of the surface color.
    @Composable
    fun RowScope.Key(label: String, hint: String?, weight: Float, highlighted: Boolean = false) {
        Box(
            modifier = Modifier
                .weight(weight)
                .height(34.dp)
                .padding(horizontal = 2.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(
                    if (highlighted) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                    else MaterialTheme.colorScheme.surface
                )
        ) {
            // The label stays centered on one line; the optional hint sits small in the top-end
            // corner at 60% alpha.
            Text(label, modifier = Modifier.align(Alignment.Center), color = onSurface, fontSize = 12.sp, maxLines = 1)
            if (hint != null) {
                Text(
                    hint,
                    modifier = Modifier.align(Alignment.TopEnd).padding(end = 3.dp),
                    color = onSurface.copy(alpha = 0.6f),
                    fontSize = 9.sp
                )
            }
        }
    }

    // widthIn comes before fillMaxWidth, so the row fills the width it is given but never grows
    // past SETTINGS_LEGEND_MAX_WIDTH.
    Row(
        modifier = Modifier
            .widthIn(max = SETTINGS_LEGEND_MAX_WIDTH)
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // These fixed keys keep the same weights in every case; only the space key and the
        // punctuation keys change.
        Key("!@#", null, 1.2f)
        Key("123", null, 1.2f)
        if (leftPunctuation) {
            // If no left key is supplied, "，" is shown with "。" as its hint.
            Key(leftKey?.primary ?: "，", leftKey?.alternate ?: "。", 1f, highlighted = true)
        }
        // Each punctuation flag takes one unit from the space key. With neither flag set, the
        // weights sum to 1.2 + 1.2 + 4.9 + 1 + 1.7 = 10, and a drawn punctuation key keeps that
        // sum.
        Key("空格", null, 4.9f - (if (leftPunctuation) 1 else 0) - (if (rightPunctuation) 1 else 0))
        // With both flags set and both keys present, the space key weighs 2.9 and each punctuation
        // key weighs 1, so the row still sums to 10.
        if (rightKey != null) {
            Key(rightKey.primary, rightKey.alternate, 1f, highlighted = true)
        }
        Key("中", null, 1f)
        Key("↵", null, 1.7f)
    }
}

/**
 * Takes the same two flags and passes them through unchanged; it differs from a bare
 * SpacePunctuationContent only in its colors.
 */
@Composable
internal fun SpacePunctuationIllustration(leftPunctuation: Boolean, rightPunctuation: Boolean) {
    LegendKeyboardColors {
        // The row is wrapped in keyboard colors, so surface and surfaceVariant map to keys and
        // keyboard background.
        SpacePunctuationContent(leftPunctuation, rightPunctuation)
    }
}
