/*
 * Supplies the checkbox and edit button for a dictionary word row. Unchecking the box restores the
 * word's candidate straight away, while the edit button hands off to openDictWord. Both share one
 * error state and are disabled while busy is set.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melrorio.xime.settings.DictContributionRules.Word

internal fun dictContributeCheckedChange(
    t9: Boolean,
    word: Word,
    error: MutableState<String?>,
): (Boolean) -> Unit = {
    if (!it) {
        error.value = null
        // The engine key joins code and word with one space, so code "ab" and word "x" give "ab
        // x".
        restoreCandidate(word.code + " " + word.word, t9)
    }
}

@Composable
internal fun DictWordRow(
    t9: Boolean,
    word: Word,
    context: android.content.Context,
    busy: MutableState<Boolean>,
    words: MutableState<List<Pair<String, Boolean>>?>,
    error: MutableState<String?>,
) {
    val enabled = !busy.value
    val onCheckedChange = remember(t9, word) { dictContributeCheckedChange(t9, word, error) }
    Checkbox(
        checked = t9,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
    )
    val onOpen = remember(context, word) { openDictWord(context, word, words, error) }
    IconButton(
        onClick = onOpen,
        enabled = !busy.value,
    ) {
        Icon(
            imageVector = Icons.Outlined.Edit,
            contentDescription = "加词：${word.word} 打开键盘",
        )
    }
}
