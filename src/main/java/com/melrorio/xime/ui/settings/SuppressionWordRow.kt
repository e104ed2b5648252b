/*
 * Builds the click handler for a dictionary word's edit button: it either restores a suppressed
 * entry or adds the word, and on success it shows a hint toast.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContributionRules
import com.melrorio.xime.settings.DictContributionRules.Word

internal fun openDictWord(
    context: android.content.Context,
    word: Word,
    words: MutableState<List<Pair<String, Boolean>>?>,
    error: MutableState<String?>,
): () -> Unit = {
    error.value = null
    // 这一行原本是压制词(被排除的码要活） -> 恢复而不是重复加。
    val suppressed = words.value
        ?.any { (w, t9) -> t9 && w == word.word && w !in DictContributionRules().t9SuppressionCoveredByHiddenCodes }
        ?: false
    val ok = if (suppressed) {
        restoreCandidate(word.code + " " + word.word, true)
        true
    } else {
        addWordOutro(context, word)
    }
    if (ok) {
        android.widget.Toast.makeText(
            context,
            "再点一次上「加词」，输入框里会替你点好「加到词库」并发送",
            android.widget.Toast.LENGTH_SHORT,
        ).show()
    }
}
