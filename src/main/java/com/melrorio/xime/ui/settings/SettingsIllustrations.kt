/*
 * Draws small static previews for settings choices: sample keys, candidate strips, text fields
 * with a cursor, and the keyboard's top edge, all built from Material color roles. Legend frames
 * (SettingsLegend, SettingsStepLegend) run their content inside LegendKeyboardColors. That
 * composable remaps surface, onSurface, surfaceVariant and outlineVariant to the active keyboard
 * palette, so every helper that reads those roles picks up keyboard colors without taking them as
 * parameters. IllustratedChoiceCard hosts an illustration above a label, and choiceCardRowHeight
 * gives a row of such cards a shared height. Several illustrations pick their branch by enum
 * ordinal, so they depend on the order in which those enum constants are declared.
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
import androidx.compose.ui.graphics.drawscope.DrawScope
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
import com.melrorio.xime.ui.keyboard.toolbarButtonIcon
import com.melrorio.xime.ui.theme.LiquidGlassStrength
import com.melrorio.xime.ui.theme.LocalKeyboardPalette
import kotlin.math.max
import kotlin.math.min

internal val HAPTIC_CARD_TEXT_HEIGHT = 40.sp

/**
 * Cap on legend width. Both legend frames apply widthIn before fillMaxWidth, so a legend fills the
 * available width up to 420 dp and no further.
 */
internal val SETTINGS_LEGEND_MAX_WIDTH = 420.dp

/**
 * Emits the icon line, a spacer and the label as siblings with no container of its own. How they
 * are arranged therefore depends on the layout scope the caller puts them in.
 */
@Composable
internal fun HapticModeIllustration(mode: String) {
    val accent = MaterialTheme.colorScheme.primary
    val muted = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
    // Any mode string other than "enabled" or "disabled" falls into the system-settings branch,
    // including unknown values.
    val (icon, label) =
        when (mode) {
            "enabled" -> "〰▮〰" to "按键振动"
            "disabled" -> "▮" to "不振动"
            else -> "⚙→▮" to "系统设置"
        }
    // Only "disabled" uses the half-alpha muted color. Both other branches draw in the primary
    // color. softWrap = false keeps the glyph sequence on a single line even in a narrow card.
    Text(
        icon,
        color = if (mode == "disabled") muted else accent,
        fontSize = 20.sp,
        lineHeight = 24.sp,
        softWrap = false,
        maxLines = 1
    )
    Spacer(modifier = Modifier.height(4.dp))
    Text(
        label,
        color = if (mode == "disabled") muted else accent,
        fontSize = 12.sp,
        lineHeight = 16.sp,
        maxLines = 1
    )
}

@Composable
internal fun CandidateCommentIllustration(mode: CandidateCommentMode) {
    when (mode) {
        // AUTO shows a full strip with pinyin above a compact 70 dp strip without it. SHOW and
        // HIDE each show a single full strip.
        CandidateCommentMode.AUTO -> {
            // AUTO is the only branch that needs a Column, because it stacks two strips. Start
            // alignment keeps the 70 dp compact strip pinned to the left edge rather than
            // centered.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                CandidateStrip(withPinyin = true)
                CandidateStrip(withPinyin = false, compact = true)
            }
        }
        CandidateCommentMode.SHOW -> {
            CandidateStrip(withPinyin = true)
        }
        CandidateCommentMode.HIDE -> {
            CandidateStrip(withPinyin = false)
        }
    }
}

/**
 * Shows two candidate rows whose annotation depends on the content choice. GLOSS pairs Chinese
 * with an English word, and the second row flips to an English candidate glossed in Chinese. Every
 * other value annotates both Chinese words with pinyin.
 */
@Composable
internal fun CandidateCommentContentIllustration(content: CandidateCommentContent) {
    val secondary = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f)
    val gloss = content == CandidateCommentContent.GLOSS
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each pair is label to annotation. Annotations start with a space so they sit apart from
        // the label without a Spacer.
        listOf(
            if (gloss) "你好" to " hello" else "你好" to " nǐ hǎo",
            if (gloss) "apple" to " 苹果" else "苹果" to " píng guǒ"
        ).forEachIndexed { index, (label, annotation) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // Only the first row gets the primary color and medium weight, marking it as the
                // top candidate.
                Text(
                    label,
                    color = if (index == 0) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    fontSize = 13.sp,
                    fontWeight = if (index == 0) FontWeight.Medium else null,
                    maxLines = 1
                )
                // TextOverflow.Clip with maxLines = 1 cuts the annotation off at the row edge
                // instead of wrapping or adding an ellipsis.
                Text(annotation, color = secondary, fontSize = 9.sp, overflow = TextOverflow.Clip, maxLines = 1)
            }
        }
    }
}

/**
 * With compact set, the strip is a fixed 70 dp wide and shows only the first candidate. The full
 * strip adds a second candidate after an 8 dp gap. withPinyin appends the pinyin annotation after
 * each candidate that is shown.
 */
@Composable
internal fun CandidateStrip(withPinyin: Boolean, compact: Boolean = false) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    val secondary = onSurface.copy(alpha = 0.55f)
    Row(
        modifier = Modifier
            .then(if (compact) Modifier.width(70.dp) else Modifier.fillMaxWidth())
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            "你好",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1
        )
        // The annotation uses the same small, clipped style as the content illustration, so both
        // previews look alike.
        if (withPinyin) Text(" nǐ hǎo", color = secondary, fontSize = 9.sp, overflow = TextOverflow.Clip, maxLines = 1)
        if (!compact) {
            Spacer(modifier = Modifier.width(8.dp))
            Text("拟好", color = onSurface, fontSize = 13.sp, maxLines = 1)
            if (withPinyin) Text(" nǐ hǎo", color = secondary, fontSize = 9.sp, overflow = TextOverflow.Clip, maxLines = 1)
        }
    }
}

/**
 * swipeUp only changes the gesture named in the note. When clearBeforeCursor is true, the text
 * before the cursor goes and "世界" after it stays. When it is false, the field ends fully empty,
 * which LegendBox("") shows with the empty marker.
 */
@Composable
internal fun ClearBeforeCursorLegend(clearBeforeCursor: Boolean, swipeUp: Boolean) {
    SettingsStepLegend(
        "clear-before-cursor-legend",
        if (swipeUp) "上滑删除键" else "下滑删除键",
        before = { LegendBox("你好", "世界") },
        after = {
            if (clearBeforeCursor) LegendBox("", "世界") else LegendBox("")
        }
    )
}

/**
 * The field starts with committed "你好" plus the underlined composition "shijie". With
 * clearComposition, only the composition is dropped. Otherwise the whole field ends empty.
 */
@Composable
internal fun ClearWhileComposingLegend(clearComposition: Boolean, swipeUp: Boolean) {
    SettingsStepLegend(
        "clear-while-composing-legend",
        if (swipeUp) "上滑删除键" else "下滑删除键",
        before = { LegendBox("你好", composing = "shijie") },
        after = {
            if (clearComposition) LegendBox("你好") else LegendBox("")
        }
    )
}

/**
 * Backspace on "你好". When enabled, the deleted character comes back as the composition "hao" after
 * "你". When disabled, it is simply removed.
 */
@Composable
internal fun DeleteRecoveryLegend(enabled: Boolean) {
    SettingsStepLegend(
        "delete-recovery-legend",
        "退格",
        before = { LegendBox("你好") },
        after = {
            if (enabled) LegendBox("你", composing = "hao") else LegendBox("你")
        }
    )
}

/**
 * When disabled, the after-state repeats the before-state "你好" unchanged, showing that this
 * backspace did not delete committed text.
 */
@Composable
internal fun DeleteSkipsAssociationLegend(enabled: Boolean) {
    SettingsStepLegend(
        "delete-skips-association-legend",
        "退格",
        before = { LegendBox("你好") },
        after = {
            if (enabled) LegendBox("你") else LegendBox("你好")
        }
    )
}

/**
 * Draws a sample key, then one line per gesture. Branches are chosen by ordinal, so ordinals 0 and
 * 1 and everything after depend on CornerInputChoice's declaration order. MiniKey always places
 * "@" top-end and "1" bottom-start, whatever the swipe direction.
 */
@Composable
internal fun CornerInputIllustration(
    choice: CornerInputChoice,
    symbolSwipeUp: Boolean,
    showSymbol: Boolean,
    showNumber: Boolean,
) {
    // The number gesture is always the opposite direction of the symbol gesture, so the two swipes
    // never collide.
    val symbolGesture = if (symbolSwipeUp) "↑上滑" else "↓下滑"
    val numberGesture = if (symbolSwipeUp) "↓下滑" else "↑上滑"
    MiniKey(if (showSymbol) "@" else null, if (showNumber) "1" else null)
    Spacer(modifier = Modifier.height(6.dp))
    Column(verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        when (choice.ordinal) {
            // Ordinals 0 and 1 share the swipe lines and differ only in what long-press yields:
            // nothing, or accented letters.
            0 -> {
                if (showSymbol) GestureLine(symbolGesture, "@")
                if (showNumber) GestureLine(numberGesture, "1")
                GestureLine("长按", "无")
            }
            1 -> {
                if (showSymbol) GestureLine(symbolGesture, "@")
                if (showNumber) GestureLine(numberGesture, "1")
                GestureLine("长按", "A á")
            }
            else -> {
                if (showSymbol) GestureLine("长按", "@")
                if (showNumber) GestureLine(numberGesture, "1")
            }
        }
    }
}

/**
 * One "gesture → result" line. The result is bold and in the primary color so it stands out from
 * the dimmer gesture text.
 */
@Composable
internal fun GestureLine(gesture: String, result: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(gesture, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1)
        Text("→", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1)
        Text(
            result,
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * Places the illustration in a clickable rounded Surface above a centered label. The Surface takes
 * weight(1f) in the Column, so it gets whatever height is left after the 6 dp spacer and the
 * label. This means the caller's modifier must give the card a bounded height, for example through
 * choiceCardRowHeight on the row.
 */
@Composable
internal fun IllustratedChoiceCard(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    tag: String?,
    enabled: Boolean = true,
    maxLines: Int = 1,
    contentPadding: Dp = 8.dp,
    content: @Composable () -> Unit,
) {
    val primary = MaterialTheme.colorScheme.primary
    // The 0.45 alpha for disabled cards dims the label too, not only the Surface.
    Column(modifier = modifier.alpha(if (enabled) 1f else 0.45f)) {
        Surface(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .then(if (tag != null) Modifier.testTag(tag) else Modifier)
                .semantics { this.selected = selected }
                .border(
                    if (selected) 2.dp else 0.5.dp,
                    if (selected) primary else MaterialTheme.colorScheme.outlineVariant,
                    RoundedCornerShape(12.dp)
                ),
            enabled = enabled,
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Box(
                modifier = Modifier.fillMaxSize().padding(contentPadding),
                contentAlignment = Alignment.Center
            ) {
                content()
            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            label,
            modifier = Modifier.fillMaxWidth(),
            color = if (selected) primary else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            maxLines = maxLines,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Shows where the long-vowel mark "ー" lives for each key setting, using a local 34 dp Key helper
 * whose optional hint sits top-end. The first row switches on the ordinal of the
 * JapaneseLongVowelKey constant, while the second row checks SHIFT by identity. The test tag
 * embeds key.name so each variant can be found separately.
 */
@Composable
internal fun JapaneseLongVowelIllustration(key: JapaneseLongVowelKey) {
    val primary = MaterialTheme.colorScheme.primary
    val onSurface = MaterialTheme.colorScheme.onSurface

    @Composable
    fun Key(label: String, hint: String? = null, highlighted: Boolean = false) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(if (highlighted) primary.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surface)
                .border(
                    if (highlighted) 1.dp else 0.5.dp,
                    if (highlighted) primary else MaterialTheme.colorScheme.outlineVariant,
                    RoundedCornerShape(6.dp)
                )
        ) {
            Text(
                label,
                modifier = Modifier.align(Alignment.Center).padding(bottom = 0.dp),
                color = if (highlighted) primary else onSurface,
                fontSize = 16.sp,
                maxLines = 1
            )
            if (hint != null) {
                Text(
                    hint,
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 1.dp, end = 3.dp),
                    color = onSurface.copy(alpha = 0.6f),
                    fontSize = 9.sp,
                    maxLines = 1
                )
            }
        }
    }

    Column(
        modifier = Modifier.testTag("long-vowel-illustration:" + key.name),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            when (key.ordinal) {
                // Ordinal 0 puts "ー" next to "k" with "l" as its hint. Ordinal 1 draws "ー" in
                // place of "l". Any other ordinal, SHIFT included, leaves "k" and "l" plain.
                0 -> {
                    Key("k")
                    Key("ー", hint = "l", highlighted = true)
                }
                1 -> {
                    Key("l")
                    Key("ー", highlighted = true)
                }
                else -> {
                    Key("k")
                    Key("l")
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // For SHIFT, the shift key itself becomes the highlighted "ー" key, with "⇧" as its
            // hint.
            if (key == JapaneseLongVowelKey.SHIFT) {
                Key("ー", hint = "⇧", highlighted = true)
            } else {
                Key("⇧")
            }
            Key("z")
        }
    }
}

/**
 * Draws three sample keys and shows, per flag, the pinyin hint at the bottom, the digit top-end
 * and the symbol top-start. letters and symbols are read with the same index, so symbols must have
 * at least as many entries as letters.
 */
@Composable
internal fun KeyFaceHintsLegend(
    showNumbers: Boolean,
    showSymbols: Boolean,
    showLetters: Boolean,
    labelAlpha: Float,
) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    val accent = MaterialTheme.colorScheme.primary
    // Each triple is key letter, initial, final. The null initial for "o" makes listOfNotNull
    // yield just "uo", while "u" yields "sh u".
    val letters = listOf(Triple("u", "sh", "u"), Triple("i", "ch", "i"), Triple("o", null, "uo"))
    val symbols = listOf("&" to "7", "*" to "8", "(" to "9")
    // labelAlpha is clamped to 0.1..1 and then scaled by 0.6. For example, 0.5 gives alpha 0.3, 0
    // gives 0.06, and 2 gives 0.6.
    val dimLabel = onSurface.copy(alpha = labelAlpha.coerceIn(0.1f, 1f) * 0.6f)
    SettingsLegend("key-face-hints-legend", modifier = Modifier.padding(top = 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            letters.forEachIndexed { index, (letter, initial, final) ->
                val (symbol, digit) = symbols[index]
                Box(
                    modifier = Modifier
                        .size(44.dp, 50.dp)
                        .clip(RoundedCornerShape(7.dp))
                        .background(MaterialTheme.colorScheme.surface)
                ) {
                    Text(letter, modifier = Modifier.align(Alignment.Center), color = onSurface, fontSize = 20.sp)
                    if (showLetters) {
                        Text(
                            listOfNotNull(initial, final).joinToString(" "),
                            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 2.dp),
                            color = accent,
                            fontSize = 9.sp,
                            maxLines = 1
                        )
                    }
                    if (showNumbers) {
                        Text(
                            digit,
                            modifier = Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 5.dp),
                            color = dimLabel,
                            fontSize = 11.sp
                        )
                    }
                    if (showSymbols) {
                        Text(
                            symbol,
                            modifier = Modifier.align(Alignment.TopStart).padding(start = 5.dp, top = 2.dp),
                            color = dimLabel,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * The local line helper draws a tag in a 20 dp column followed by one 16×20 dp box per character
 * of keys.
 */
@Composable
internal fun KeyLabelCaseIllustration(choice: KeyLabelCaseChoice) {
    @Composable
    fun line(tag: String, keys: String) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                tag,
                modifier = Modifier.width(20.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                fontSize = 11.sp
            )
            for (char in keys) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 1.dp)
                        .size(16.dp, 20.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(MaterialTheme.colorScheme.surface),
                    contentAlignment = Alignment.Center
                ) {
                    Text(char.toString(), color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp)
                }
            }
        }
    }

    // Chinese labels are uppercase for every choice except LOWER, while English labels are
    // uppercase only for UPPER. Any other choice shows uppercase Chinese with lowercase English.
    val chineseUpper = choice != KeyLabelCaseChoice.LOWER
    val englishUpper = choice == KeyLabelCaseChoice.UPPER
    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        line("中", if (chineseUpper) "QWE" else "qwe")
        line("英", if (englishUpper) "QWE" else "qwe")
    }
}

/**
 * Draws ten equal keys across the width. When enabled, a primary line crosses the vertical middle
 * from the end of the first key to the start of the last.
 */
@Composable
internal fun KeyboardSwipeCursorLegend(enabled: Boolean) {
    val primary = MaterialTheme.colorScheme.primary
    val surface = MaterialTheme.colorScheme.surface
    SettingsLegend("keyboard-swipe-cursor-legend") {
        Canvas(modifier = Modifier.fillMaxWidth().height(44.dp)) {
            // Key width is a tenth of the canvas. For a 300 px canvas, keys are 30 px wide and the
            // line runs from x = 30 to x = 270.
            val keyWidth = size.width / 10f
            // Half the gap is inset on each side of every key, so neighbors end up a full 3 dp
            // apart and the outer keys sit 1.5 dp from the edges.
            val gap = 3.dp.toPx()
            for (i in 0 until 10) {
                drawRoundRect(
                    color = surface,
                    topLeft = Offset(i * keyWidth + gap / 2f, gap / 2f),
                    size = Size(keyWidth - gap, size.height - gap),
                    cornerRadius = CornerRadius(0.15f * keyWidth),
                )
            }
            if (enabled) {
                drawLine(
                    color = primary,
                    start = Offset(keyWidth, size.height / 2f),
                    end = Offset(size.width - keyWidth, size.height / 2f),
                    strokeWidth = 2.dp.toPx(),
                )
            }
        }
    }
}

/**
 * Two gray bars stand for app text above a 36 dp keyboard bar holding two rows of six keys.
 * ROUNDED rounds only the bar's top corners by 10 dp. SOFT fills the bar with a vertical gradient
 * that is transparent at the top and reaches full barColor at 35% of the height. Every other style
 * gets a square, solid bar.
 */
@Composable
internal fun KeyboardTopStyleIllustration(style: KeyboardTopStyle) {
    val textColor = MaterialTheme.colorScheme.onSurface
    val barColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.28f)
    val surface = MaterialTheme.colorScheme.surface
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Box(modifier = Modifier.fillMaxWidth(0.8f).height(3.dp).background(textColor.copy(alpha = 0.25f)))
            Box(modifier = Modifier.fillMaxWidth(0.55f).height(3.dp).background(textColor.copy(alpha = 0.25f)))
        }
        val shape = when (style) {
            KeyboardTopStyle.ROUNDED -> RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
            else -> RoundedCornerShape(0.dp)
        }
        // clip comes before the background, so both the solid fill and the gradient follow the
        // rounded top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .clip(shape)
                .then(
                    when (style) {
                        KeyboardTopStyle.SOFT -> Modifier.background(
                            Brush.verticalGradient(
                                0f to barColor.copy(alpha = 0f),
                                0.35f to barColor,
                                1f to barColor,
                            )
                        )
                        else -> Modifier.background(barColor)
                    }
                )
                .padding(start = 5.dp, top = 9.dp, end = 5.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) splits each row evenly among its six keys, whatever the card width.
            repeat(2) {
                Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                    repeat(6) { Box(modifier = Modifier.weight(1f).height(9.dp).clip(RoundedCornerShape(2.dp)).background(surface)) }
                }
            }
        }
    }
}

/**
 * LegendFieldText emits its parts as siblings, so the Row here is what lays them out left to
 * right. Calling LegendBox("") leaves after empty and composing null, which shows the empty
 * marker.
 */
@Composable
internal fun LegendBox(before: String, after: String = "", composing: String? = null) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 6.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LegendFieldText(before, after, composing)
    }
}

/**
 * A label and value pill. highlighted switches the value to the primary color with medium weight.
 * The label is always dimmed to 0.6 alpha.
 */
@Composable
internal fun LegendChip(label: String, value: String, highlighted: Boolean = false) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = onSurface.copy(alpha = 0.6f), fontSize = 11.sp, maxLines = 1)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            value,
            color = if (highlighted) MaterialTheme.colorScheme.primary else onSurface,
            fontSize = 12.sp,
            fontWeight = if (highlighted) FontWeight.Medium else FontWeight.Normal,
            maxLines = 1
        )
    }
}

/**
 * The label occupies a fixed 34 dp column so stacked fields line up, and it is omitted when null.
 * The field takes the remaining width through weight(1f) and always shows the same "你好|世界" sample.
 */
@Composable
internal fun LegendField(label: String?) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (label != null) {
            Text(
                label,
                modifier = Modifier.width(34.dp),
                color = onSurface.copy(alpha = 0.6f),
                fontSize = 11.sp,
                maxLines = 1
            )
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 6.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LegendFieldText("你好", "世界", null)
        }
    }
}

/** Text before the cursor, the underlined composition, the cursor bar, then the text after it. */
@Composable
internal fun LegendFieldText(before: String, after: String, composing: String?) {
    // Like LegendBox and LegendField, callers must place this in a Row for its pieces to sit on
    // one line.
    val onSurface = MaterialTheme.colorScheme.onSurface
    val primary = MaterialTheme.colorScheme.primary
    Text(before, color = onSurface, fontSize = 13.sp, maxLines = 1)
    if (composing != null) {
        Text(
            composing,
            color = primary,
            fontSize = 13.sp,
            textDecoration = TextDecoration.Underline,
            maxLines = 1
        )
    }
    // The 2×15 dp bar is the cursor. It comes after any composition, so composing text sits left
    // of the cursor.
    Box(modifier = Modifier.width(2.dp).height(15.dp).background(primary))
    Text(after, color = onSurface, fontSize = 13.sp, maxLines = 1)
    // The " 空" marker appears only when all three parts are empty. An empty but non-null composing
    // string suppresses it.
    if (before.isEmpty() && after.isEmpty() && composing == null) {
        Text(" 空", color = onSurface.copy(alpha = 0.45f), fontSize = 11.sp, maxLines = 1)
    }
}

/**
 * Without a keyboard palette in the composition, content keeps the app theme unchanged. Otherwise
 * the palette colors become opaque, so translucent palette entries do not blend with whatever lies
 * behind the legend.
 */
@Composable
internal fun LegendKeyboardColors(content: @Composable () -> Unit) {
    val palette = LocalKeyboardPalette.current
    if (palette == null) {
        content()
        return
    }
    val scheme = MaterialTheme.colorScheme
    val background = palette.background.copy(alpha = 1f)
    val text = palette.text.copy(alpha = 1f)
    var key = palette.key.copy(alpha = 1f)
    // Keys that barely stand out from the background are blended towards the text color.
    if ((max(key.luminance(), background.luminance()) + 0.05f) /
        (min(key.luminance(), background.luminance()) + 0.05f) < 1.15f
    ) {
        // The steps try blends of 3%, 6% and so on up to 30% toward the text color, and keep the
        // first one reaching 1.15. The fallback of 0.3 equals the last step, so if no blend is
        // enough the key ends at a 30% blend.
        var adjusted = lerp(key, text, 0.3f)
        for (step in 1 until 11) {
            val candidate = lerp(key, text, step * 0.03f)
            if ((max(candidate.luminance(), background.luminance()) + 0.05f) /
                (min(candidate.luminance(), background.luminance()) + 0.05f) >= 1.15f
            ) {
                adjusted = candidate
                break
            }
        }
        key = adjusted
    }
    // Only these four roles are replaced. primary and the rest keep the app's values, which is why
    // highlights in legends still use the app accent. outlineVariant is 18% of the way from
    // background to text, giving borders that stay faint on the keyboard background.
    MaterialTheme(
        colorScheme = scheme.copy(
            surface = key,
            onSurface = text,
            surfaceVariant = background,
            outlineVariant = lerp(background, text, 0.18f),
        ),
        content = content
    )
}

@Composable
internal fun LegendNote(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        fontSize = 11.sp,
        maxLines = 1
    )
}

/**
 * A 44×50 dp key, the same size as the keys in KeyFaceHintsLegend, with the letter "a" centered. A
 * non-null top label goes top-end and a non-null bottom label goes bottom-start. A null label
 * draws nothing.
 */
@Composable
internal fun MiniKey(top: String?, bottom: String?) {
    Box(
        modifier = Modifier
            .size(44.dp, 50.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(MaterialTheme.colorScheme.surface)
            .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(7.dp))
    ) {
        Text("a", modifier = Modifier.align(Alignment.Center), color = MaterialTheme.colorScheme.onSurface, fontSize = 20.sp)
        top?.let { Text(it, modifier = Modifier.align(Alignment.TopEnd).padding(top = 2.dp, end = 5.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.Medium) }
        bottom?.let { Text(it, modifier = Modifier.align(Alignment.BottomStart).padding(start = 5.dp, bottom = 2.dp), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 11.sp) }
    }
}

/**
 * Shows rows of 10, 9 and 7 keys. The second and third rows are indented by a share of their
 * slack, which is the width they lack against the 10-key row, in key widths.
 */
@Composable
internal fun QwertyStaggerIllustration(stagger: Float) {
    val rowCounts = listOf(10, 9, 7)

    // The slack of the shorter rows is split between their leading and trailing side.
    val shift = stagger.coerceIn(-1f, 1f)
    val unit = 1f
    val row2Slack = 10f - rowCounts[1]
    // The clamped shift maps leadShare to the range 0.25..0.75. Stagger 0 gives a share of 0.5, so
    // row 2 leads by 0.5 and row 3 by 1.5. Stagger 1 gives 0.25, so they lead by 0.25 and 0.75.
    // Stagger -1 gives 0.75, so they lead by 0.75 and 2.25.
    val leadShare = 0.5f - shift * 0.25f
    val row2Lead = row2Slack * leadShare
    val row3Slack = 10f - rowCounts[2]
    val row3Lead = row3Slack * leadShare

    // The values are passed positionally. The drawing below takes row 2's indent, row 3's indent
    // and row 3's key count back from the three properties it reads, not from the locals.
    val geometry = LetterRowGeometry(
        unit * row2Lead,
        row3Lead,
        (row2Slack - row2Lead) * unit,
        row3Slack - row3Lead,
        rowCounts[2].toFloat(),
    )
    val surface = MaterialTheme.colorScheme.surface
    val primary = MaterialTheme.colorScheme.primary

    Canvas(modifier = Modifier.fillMaxWidth().height(44.dp)) {
        val row2Indent = geometry.middleRowInsetDp
        val row3Indent = geometry.outerKeyWeight
        val row3Count = geometry.bottomLetterWeight.toInt()
        // The 10-key top row spans the full width, which makes indents measured in key widths
        // convert straight to pixels.
        val keyWidth = size.width / 10f
        val gap = 3.dp.toPx()
        val rowHeight = size.height / 3f

        fun row(rowIndex: Int, indent: Float, count: Int, highlightIndex: Int) =
            qwertyStaggerRow(this, primary, surface, keyWidth, gap, rowHeight, rowIndex, indent, count, highlightIndex)

        // A highlight index of -1 matches no key, so the top row stays plain. Rows 2 and 3
        // highlight their first key, which makes their indent visible.
        row(0, 0f, rowCounts[0], -1)
        row(1, row2Indent, rowCounts[1], 0)
        row(2, row3Indent, row3Count, 0)
    }
}

// One row of the QWERTY stagger illustration: count keys from indent (in key widths), the key at
// highlightIndex in primary, the others in surface.
internal fun qwertyStaggerRow(
    scope: DrawScope, primary: Color, surface: Color, keyWidth: Float, gap: Float, rowHeight: Float,
    rowIndex: Int, indent: Float, count: Int, highlightIndex: Int,
) = with(scope) {
            // Key i starts at (indent + i) key widths plus half a gap. With indent 0.5, keyWidth
            // 30 and gap 6, the first key starts at x = 18 and is 24 px wide. with(scope) sends
            // the draws to the caller's DrawScope.
            for (i in 0 until count) {
                val color = if (i == highlightIndex) primary else surface
                val half = gap / 2f
                drawRoundRect(
                    color = color,
                    topLeft = Offset((indent + i) * keyWidth + half, rowIndex * rowHeight + half),
                    size = Size(keyWidth - gap, rowHeight - gap),
                    cornerRadius = CornerRadius(0.15f * keyWidth),
                )
            }
}

/**
 * The frame is drawn inside LegendKeyboardColors, so its surfaceVariant background is the keyboard
 * background and the content sees keyboard colors. The caller's modifier comes first, so any
 * padding it carries sits outside the rounded background.
 */
@Composable
internal fun SettingsLegend(
    testTag: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    LegendKeyboardColors {
        Column(
            modifier = modifier
                .widthIn(max = SETTINGS_LEGEND_MAX_WIDTH)
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(8.dp)
                .testTag(testTag)
        ) {
            content()
        }
    }
}

/**
 * The same frame as SettingsLegend, with 4 dp spacing. It shows the before state, a "↓ key" note,
 * then the after state. The delete-related legends above all build on it.
 */
@Composable
internal fun SettingsStepLegend(
    testTag: String,
    keyLabel: String,
    before: @Composable () -> Unit,
    after: @Composable () -> Unit,
) {
    LegendKeyboardColors {
        Column(
            modifier = Modifier
                .widthIn(max = SETTINGS_LEGEND_MAX_WIDTH)
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(8.dp)
                .testTag(testTag),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            before()
            LegendNote("↓ $keyLabel")
            after()
        }
    }
}

/**
 * Emits its preview, a space-bar chip and a hint as siblings in the caller's scope. Both whens
 * branch on the same ordinals, so ordinal 0 (cursor), ordinal 1 (repeated spaces) and the rest
 * (voice) must stay matched between preview and hint.
 */
@Composable
internal fun SpaceHoldChoiceIllustration(action: SpaceHoldAction) {
    val primary = MaterialTheme.colorScheme.primary
    val onSurface = MaterialTheme.colorScheme.onSurface
    when (action.ordinal) {
        0 -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("你好", color = onSurface, fontSize = 13.sp)
                Box(modifier = Modifier.width(2.dp).height(15.dp).background(primary))
                Text("世界", color = onSurface, fontSize = 13.sp)
            }
        }
        1 -> {
            Text("a␣␣␣␣", color = onSurface, fontSize = 13.sp, maxLines = 1)
        }
        else -> {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    toolbarButtonIcon(ToolbarButton.VOICE),
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                    tint = onSurface
                )
                Spacer(modifier = Modifier.width(2.dp))
                Text("说话中…", color = onSurface, fontSize = 12.sp, maxLines = 1)
            }
        }
    }
    Spacer(modifier = Modifier.height(6.dp))
    Box(
        modifier = Modifier
            .width(84.dp)
            .height(20.dp)
            .clip(RoundedCornerShape(5.dp))
            .background(primary.copy(alpha = 0.3f)),
        contentAlignment = Alignment.Center
    ) {
        Text("空格", color = onSurface, fontSize = 10.sp)
    }
    Spacer(modifier = Modifier.height(4.dp))
    val hint = when (action.ordinal) {
        0 -> "按住左右拖"
        1 -> "按住一直出空格"
        else -> "按住说，松手上屏"
    }
    Text(hint, color = primary, fontSize = 11.sp, maxLines = 1)
}

/**
 * heightIn sets a floor. height(IntrinsicSize.Min) then sizes the row to its children's minimum
 * intrinsic height, but never below minHeight. This gives cards in one row a common bounded height
 * that IllustratedChoiceCard's weighted Surface can fill.
 */
internal fun Modifier.choiceCardRowHeight(minHeight: Dp): Modifier =
    heightIn(min = minHeight).height(IntrinsicSize.Min)
