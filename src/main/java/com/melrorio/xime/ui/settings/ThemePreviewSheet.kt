package com.melrorio.xime.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.ShiftKeyIcons
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.keyboardBackground

/** The letter rows of the preview keyboard. */
internal val QWERTY_ROW0 = "qwertyuiop".map { it.toString() }
internal val QWERTY_ROW1 = "asdfghjkl".map { it.toString() }
internal val QWERTY_ROW2 = "zxcvbnm".map { it.toString() }

/** One key of the preview: [text] or [painter] on [background], [weight] key widths wide. */
@Composable
internal fun RowScope.PreviewKey(
    text: String,
    textColor: Color,
    background: Color,
    weight: Float,
    painter: Painter?,
    fontSize: TextUnit,
    modifier: Modifier,
) {
    Box(
        modifier.weight(weight).fillMaxHeight().clip(RoundedCornerShape(5.dp)).background(background),
        contentAlignment = Alignment.Center,
    ) {
        if (painter != null) {
            Icon(painter, null, Modifier.size(16.dp), tint = textColor)
        } else {
            Text(text, color = textColor, fontSize = if (fontSize == TextUnit.Unspecified || fontSize.value == 0f) 14.sp else fontSize, maxLines = 1)
        }
    }
}

/** The preview's candidate bar: a few candidates at [scale] sp, the first in [highlightColor]. */
@Composable
internal fun CandidateBarPreview(barColor: Color, textColor: Color, highlightColor: Color, scale: Int) {
    Row(
        Modifier.fillMaxWidth().height(36.dp).background(barColor).padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        listOf("你好", "你", "拟", "尼").forEachIndexed { index, word ->
            Text(word, color = if (index == 0) highlightColor else textColor, fontSize = scale.coerceAtLeast(10).sp, maxLines = 1)
        }
    }
}

/**
 * The keyboard [scheme] draws in its light or [isDark] colours: a rounded panel with a candidate
 * bar on top and four key rows below.
 */
@Composable
fun ThemeKeyboardPreview(scheme: KeyboardColorScheme, isDark: Boolean, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val keyText = if (isDark) scheme.keyTextColorDark else scheme.keyTextColorLight
    val keyBg = if (isDark) scheme.keyBgDark else scheme.keyBgLight
    val specialText = (if (isDark) scheme.specialKeyTextColorDark else scheme.specialKeyTextColorLight) ?: keyText
    val specialBg = if (isDark) scheme.specialKeyDark else scheme.specialKeyLight
    val confirmText = if (isDark) scheme.accentDark else scheme.accentLight
    // The candidate bar's text size is capped at 22 sp, so large sizes still fit the preview.
    val candidateSp = remember { SettingsPreferences.getCandidateTextSize(context) }.coerceAtMost(22)
    val keyPadding = Modifier.padding(horizontal = 0.5.dp, vertical = 2.dp)
    Box(
        modifier.clip(RoundedCornerShape(12.dp)).keyboardBackground(
            scheme.keyboardBackground, isDark, if (isDark) scheme.keyboardBgDark else scheme.keyboardBgLight, preview = true,
        ).testTag("theme-preview:${scheme.id}:${if (isDark) "dark" else "light"}"),
    ) {
        Column(Modifier.fillMaxSize().padding(start = 4.dp, end = 4.dp, bottom = 8.dp)) {
            CandidateBarPreview(
                if (isDark) scheme.candidateBarBgDark else scheme.candidateBarBgLight,
                if (isDark) scheme.candidateTextColorDark else scheme.candidateTextColorLight,
                if (isDark) scheme.candidateSelectedTextColorDark else scheme.candidateSelectedTextColorLight,
                candidateSp,
            )
            Column(Modifier.fillMaxWidth().weight(1f)) {
                Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (label in QWERTY_ROW0) PreviewKey(label, keyText, keyBg, 1f, null, TextUnit.Unspecified, keyPadding)
                }
                Row(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (label in QWERTY_ROW1) PreviewKey(label, keyText, keyBg, 1f, null, TextUnit.Unspecified, keyPadding)
                }
                Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    PreviewKey("", specialText, specialBg, 1.4f, rememberVectorPainter(ShiftKeyIcons.Off), TextUnit.Unspecified, keyPadding)
                    Row(Modifier.weight(7f).fillMaxHeight(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        for (label in QWERTY_ROW2) PreviewKey(label, keyText, keyBg, 1f, null, TextUnit.Unspecified, keyPadding)
                    }
                    PreviewKey("", specialText, specialBg, 1.4f, rememberVectorPainter(Icons.AutoMirrored.Filled.Backspace), TextUnit.Unspecified, keyPadding)
                }
                Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    PreviewKey("!@#", specialText, specialBg, 1.2f, null, TextUnit.Unspecified, keyPadding)
                    PreviewKey("123", specialText, specialBg, 1.2f, null, TextUnit.Unspecified, keyPadding)
                    PreviewKey("，", keyText, keyBg, 1f, null, TextUnit.Unspecified, keyPadding)
                    PreviewKey("空格", keyText, keyBg, 2.9f, null, 9.sp, keyPadding)
                    PreviewKey("。", keyText, keyBg, 1f, null, TextUnit.Unspecified, keyPadding)
                    PreviewKey("", specialText, specialBg, 1f, rememberVectorPainter(Icons.Filled.Language), TextUnit.Unspecified, keyPadding)
                    PreviewKey("确定", confirmText, specialBg, 1.7f, null, TextUnit.Unspecified, keyPadding)
                }
            }
        }
    }
}

/**
 * The sheet a colour scheme opens on the theme page, over the page's lower part: the keyboard in
 * the scheme's light or dark colours (the one in use first), then [onApply] to use it or
 * [onDismiss] (also back, or a tap above the sheet) to leave it.
 */
@Composable
fun ThemePreviewSheet(scheme: KeyboardColorScheme, isDark: Boolean, onDismiss: () -> Unit, onApply: () -> Unit) {
    val dark = remember(scheme.id) { mutableStateOf(isDark) }
    BackHandler(onBack = onDismiss)
    Column(Modifier.fillMaxSize()) {
        // A tap on the dimmed page above the sheet leaves it.
        Box(
            Modifier.fillMaxWidth().weight(1f).background(Color.Black.copy(alpha = 0.32f))
                .clickable(interactionSource = null, indication = null, onClick = onDismiss),
        )
        Surface(
            Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            color = MaterialTheme.colorScheme.surfaceContainerLow,
        ) {
            Column(
                Modifier.fillMaxWidth().padding(16.dp).padding(bottom = 8.dp).testTag("theme-preview-sheet"),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(scheme.name, Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
                ThemeKeyboardPreview(scheme, dark.value, Modifier.fillMaxWidth().height(220.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally)) {
                    FilterChip(!dark.value, { dark.value = false }, { Text("浅色") })
                    FilterChip(dark.value, { dark.value = true }, { Text("深色") })
                }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    OutlinedButton(onDismiss, Modifier.weight(1f)) { Text("取消") }
                    Button(onApply, Modifier.weight(1f).testTag("theme-preview-apply")) { Text("使用") }
                }
            }
        }
    }
}
