/*
 * Lists each supported caption language as a button so the user can pick one. The current language
 * gets a check mark and the primary tone. A language for which sizeOf returns a size string also
 * shows that size as a download hint.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text

/**
 * Picking a row calls onPick with its language, and cancel calls onCancel. The card leaves the
 * choice itself to its caller.
 */
@Composable
private fun LanguagePickerCard(
    language: CaptionLanguage,
    sizeOf: (CaptionLanguage) -> String?,
    onPick: (CaptionLanguage) -> Unit,
    onCancel: () -> Unit,
) {
    Column(
        Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("字幕听哪种语言？", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        CaptionLanguage.supported.forEach { lang ->
            val size = sizeOf(lang)
            val isCur = lang == language
            // For example, a size of "40 MB" appends "（先下载 40 MB）", while null appends nothing.
            val tag = size?.let { "（先下载 $it）" } ?: ""   // 未下载给提示，仍可选
            // The click lambda is remembered per onPick and lang, so each row keeps the same
            // lambda across recompositions.
            CaptionButton(
                text = (if (isCur) "✓ " else "") + lang.label + tag,
                modifier = Modifier.fillMaxWidth(),
                tone = if (isCur) CaptionButtonTone.Primary else CaptionButtonTone.Neutral,
                onClick = remember(onPick, lang) { { onPick(lang) } },
            )
        }
        BigButton("取消", Modifier.fillMaxWidth(), onClick = onCancel)
    }
}
