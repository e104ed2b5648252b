/*
 * Draws settings previews of the candidate bar using the user's saved dark-mode and keyboard-theme
 * choices. rememberSampleLook turns those preferences into one SampleLook of opaque colours and a
 * background. SampleStrip and SampleEdge use that look to draw a rounded strip and its circular
 * edge buttons. CandidateBarSample and CandidateToolbarSample fill the strip with candidate words
 * or toolbar icons. GlyphText translates a string and draws certain symbol characters as inline
 * Material icons; captions, mode cards and the sample candidates all rely on it.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HighlightOff
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em

import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.settings.BackgroundConfig
import com.melrorio.xime.settings.CandidateRightKey
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.tr
import com.melrorio.xime.ui.keyboard.LocalEdgeButtonStrength
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.ui.theme.resolveKeyboardPalette

/* ----------------- shared preview look / strip ----------------- */

class SampleLook(
    val isDark: Boolean,
    val background: BackgroundConfig?,
    val fallback: Color,
    val text: Color,
    val highlight: Color,
    val accent: Color,
)

/**
 * Builds the preview colours from preferences. In dark mode the merged keys config's dark colour
 * scheme is tried first, then its light one, then "pure_black". An empty result falls back to the
 * saved keyboard theme. Light mode always uses the saved theme.
 */
@Composable
fun rememberSampleLook(): SampleLook {
    val ctx = LocalContext.current
    val mode = SettingsPreferences.getDarkMode(ctx)
    // 0 = light, 1 = dark, anything else follows the system
    val isDark = when (mode) {
        0 -> false
        1 -> true
        else -> isSystemInDarkTheme()
    }
    /**
     * The look is remembered only against isDark, so the theme and config reads inside run again
     * only when the dark state changes or this leaves composition.
     */
    return remember(isDark) {
        val keyboard = SettingsPreferences.getKeyboardTheme(ctx).let { theme ->
            if (isDark) {
                // If the config has no style or colour scheme, cs is null and "pure_black" is
                // used. If the chosen id is "", takeIf rejects it and theme wins.
                val cs = KeysConfigHelper.loadMergedConfig(ctx).style?.colorScheme
                (cs?.dark ?: cs?.light ?: "pure_black").takeIf { it.isNotEmpty() } ?: theme
            } else theme
        }
        val def = KeyboardThemes.getThemeById(keyboard)
        val colors = resolveKeyboardPalette(keyboard, isDark)
        // Every palette colour is forced to alpha 1f, so the preview shows the colours fully
        // opaque even when the palette stores them translucent.
        SampleLook(
            isDark = isDark,
            background = def.keyboardBackground,
            fallback = if (isDark) def.keyboardBgDark else def.keyboardBgLight,
            text = colors.candidateText.copy(alpha = 1f),
            highlight = colors.selectedText.copy(alpha = 1f),
            accent = colors.accent.copy(alpha = 1f),
        )
    }
}

/**
 * Shared container for both samples: a full-width row 40dp tall, clipped to 10dp rounded corners,
 * painted by keyboardBackground with look.fallback as the fallback colour. Content runs in
 * RowScope, so children can use weight.
 */
@Composable
fun SampleStrip(
    look: SampleLook,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .keyboardBackground(look.background, look.isDark, fallback = look.fallback)
            .padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/**
 * One edge button: a 40dp-wide full-height slot centring a 32dp circle with a 22dp icon tinted
 * with look.text. With showFill false the circle is transparent and only the icon shows.
 */
@Composable
fun SampleEdge(
    icon: ImageVector,
    look: SampleLook,
    showFill: Boolean = true,
) {
    val strength = LocalEdgeButtonStrength.current
    // Fill alpha is the edge-button strength times 0.25 on white in dark mode, or times 1 on light
    // grey in light mode. For example, strength 0.8 in dark mode gives white at alpha 0.2.
    val fill = if (!showFill) Color.Transparent else {
        val base = if (look.isDark) Color.White else Color(0xFFE0E0E0)
        val fallbackAlpha = if (look.isDark) 0.25f else 1f
        base.copy(alpha = strength * fallbackAlpha)
    }
    Box(
        modifier = Modifier
            .width(40.dp)
            .fillMaxHeight(),
        contentAlignment = Alignment.Center,
    ) {
        // The background is drawn as a rectangle, but the clip just before it trims the fill to a
        // circle.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(fill, RectangleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(22.dp), tint = look.text)
        }
    }
}

/* ----------------- (a) horizontal sample ----------------- */

@Composable
fun CandidateBarSample(
    settingsIcon: ImageVector,
    expandIcon: ImageVector,
    modifier: Modifier = Modifier,
) {
    // Layout: two edge buttons, then a pill outlined at 40% text alpha showing the bold label
    // "Rime", then the candidate row. The pill and the row each have weight 1, so they share the
    // remaining width equally.
    val look = rememberSampleLook()
    Box(modifier = modifier) {
        SampleStrip(look) {
            SampleEdge(settingsIcon, look)
            SampleEdge(expandIcon, look)
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .border(1.dp, look.text.copy(alpha = 0.4f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "Rime",
                    color = look.text,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            Row(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(start = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the first word gets the highlight colour and SemiBold weight, like a
                // selected candidate; the rest use normal text colour and weight.
                SAMPLE_WORDS.forEachIndexed { index, word ->
                    GlyphText(
                        word,
                        color = if (index == 0) look.highlight else look.text,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = if (index == 0) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
            }
        }
    }
}

/**
 * Fixed candidate list used only by the horizontal sample.
 */
val SAMPLE_WORDS = listOf("测试", "测是", "侧视", "侧室", "策士", "测")

/* ----------------- (b) toolbar sample ----------------- */

@Composable
fun CandidateToolbarSample(modifier: Modifier = Modifier) {
    val look = rememberSampleLook()
    val ctx = LocalContext.current
    // The button list is remembered with no keys, so it is read once while this stays in
    // composition. Ids that ToolbarButton.fromId does not recognise are dropped by mapNotNull.
    val buttons = remember {
        SettingsPreferences.getToolbarButtons(ctx)
            .mapNotNull { id -> ToolbarButton.fromId(id)?.let { ToolbarButtonItem.Builtin(it) } }
    }
    Box(modifier = modifier) {
        SampleStrip(look) {
            // Each button gets weight 1, so all buttons split the strip width equally, whatever
            // their number.
            buttons.forEach { btn ->
                val flipped = btn == ToolbarButtonItem.Builtin(ToolbarButton.FLIP_PANEL)
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .then(if (flipped) Modifier.background(look.accent) else Modifier),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        btn.icon(), null,
                        Modifier.size(22.dp),
                        tint = if (flipped) look.text.copy(alpha = 0.9f) else look.text,
                    )
                }
            }
        }
    }
}

/* ----------------- shared building blocks ----------------- */

@Composable
fun CandidateModeCaption(title: String, desc: String) {
    // Two-column caption: the title is at least 64dp wide in the primary colour, followed by a
    // 12dp gap, and the description takes all remaining width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        GlyphText(
            title,
            modifier = Modifier.widthIn(min = 64.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.width(12.dp))
        GlyphText(
            desc,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** Selectable mode card; selected cards get a primary border, live ones an outline. */
@Composable
fun CandidateModeCard(
    key: CandidateRightKey,
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    live: Boolean = false,
) {
    val scheme = MaterialTheme.colorScheme
    // The test tag comes from the lowercased enum name, so a key named AB is tagged
    // "candidate-right-key:ab". The selected flag is also written into semantics for accessibility
    // and tests.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .testTag("candidate-right-key:${key.name.lowercase()}")
            .semantics(mergeDescendants = false) {
                this.selected = selected
            }
            .then(if (selected) Modifier.border(2.dp, scheme.primary, RoundedCornerShape(16.dp))
                  else if (live) Modifier.border(1.dp, scheme.outlineVariant, RoundedCornerShape(16.dp)) else Modifier),
        shape = RoundedCornerShape(16.dp),
        color = if (live) scheme.surfaceContainerLow else scheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title takes the full row width and turns primary when selected. Passing it
            // through GlyphText lets symbol characters in titles show as icons.
            GlyphText(
                title,
                modifier = Modifier.weight(1f),
                color = if (selected) scheme.primary else scheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/** Text that draws a few special characters (×, ‹, ⊗, ⌄, ▾) as inline icons. */
@Composable
fun GlyphText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    style: TextStyle,
    fontWeight: FontWeight? = null,
) {
    // The text is translated before the scan, so icon substitution applies to the translated
    // string.
    val txt = tr(text)
    // Colour precedence is the explicit color argument, then the style's colour, then
    // LocalContentColor. The resolved value tints both the text and any inline icons.
    val c = when {
        color != Color.Unspecified -> color
        style.color != Color.Unspecified -> style.color
        else -> LocalContentColor.current
    }
    // The map is rebuilt on every recomposition and starts empty. Characters not in the table
    // below are appended as plain text.
    val inline = HashMap<String, InlineTextContent>()
    val annotated = buildAnnotatedString {
        txt.forEach { ch ->
            val vec = when (ch) {
                '×' -> Icons.Default.Close
                '‹' -> Icons.Default.KeyboardArrowLeft
                '⊗' -> Icons.Default.HighlightOff
                '⌄', '▾' -> Icons.Default.KeyboardArrowDown
                else -> null
            }
            if (vec != null) {
                val id = "glyph-$ch"
                // Each occurrence adds its own placeholder with the character itself as alternate
                // text. getOrPut keeps a single map entry per distinct glyph, so "××" gives two
                // placeholders sharing the id "glyph-×".
                appendInlineContent(id, ch.toString())
                inline.getOrPut(id) {
                    // The placeholder is a 1.1em square centred vertically on the text line, so
                    // the icon scales with the font size of the style.
                    InlineTextContent(Placeholder(1.1.em, 1.1.em, PlaceholderVerticalAlign.TextCenter)) {
                        Icon(vec, null, tint = c)
                    }
                }
            } else append(ch)
        }
    }
    // The inline map must carry an entry for every id appended above. A placeholder whose id is
    // missing from the map would draw nothing.
    Text(
        annotated,
        color = c,
        style = style,
        inlineContent = inline,
        fontWeight = fontWeight,
        modifier = modifier,
    )
}
