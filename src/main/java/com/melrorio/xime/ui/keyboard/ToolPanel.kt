@file:JvmName("ToolPanelKt")

package com.melrorio.xime.ui.keyboard

import android.icu.text.BreakIterator
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.viewmodel.KeyboardViewModel
import java.util.Locale

/**
 * The words of [text] in order, as the platform's word breaker splits it (Chinese by its
 * dictionary); spaces and other blank pieces are left out.
 */
fun splitWords(text: String): List<String> {
    val breaker = BreakIterator.getWordInstance(Locale.CHINESE)
    breaker.setText(text)
    val words = ArrayList<String>()
    var start = breaker.first()
    var end = breaker.next()
    while (end != BreakIterator.DONE) {
        val piece = text.substring(start, end)
        if (piece.isNotBlank()) words += piece
        start = end
        end = breaker.next()
    }
    return words
}

/**
 * Split words: [text] cut into its words, each a chip to pick. The picked words, in the text's
 * order, go out through [onChange] when confirmed, then [onConfirm]; [onCancel] leaves without.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SplitWordsView(
    text: String,
    textColor: Color,
    model: KeyboardViewModel,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
    onChange: (String) -> Unit,
    padding: Int,
    modifier: Modifier = Modifier,
) {
    val words = remember(text) { splitWords(text) }
    val picked = remember(text) { mutableStateOf(emptySet<Int>()) }
    Column(modifier.padding(bottom = padding.dp).testTag("split-words")) {
        FlowRow(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            words.forEachIndexed { index, word ->
                val on = index in picked.value
                Text(
                    word,
                    Modifier.clip(RoundedCornerShape(8.dp))
                        .background(textColor.copy(alpha = if (on) 0.3f else 0.08f))
                        .clickable { picked.value = if (on) picked.value - index else picked.value + index }
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .testTag("split-word:$index"),
                    color = textColor, fontSize = 16.sp,
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onCancel, Modifier.testTag("split-cancel")) { Text("取消", color = textColor) }
            TextButton(
                onClick = {
                    val chosen = picked.value.sorted().joinToString("") { words[it] }
                    if (chosen.isNotEmpty()) onChange(chosen)
                    onConfirm()
                },
                Modifier.testTag("split-confirm"),
                enabled = picked.value.isNotEmpty(),
            ) { Text("确定", color = textColor) }
        }
    }
}
