/*
 * Shows a one-line status row for a letter language's completion word list while that list is not
 * installed, and offers a button that starts its download. The composable reads the shared
 * ModelManager download-state map for the language's words model. It picks a message and colour
 * from that state and hands button clicks to downloadWordList, which resolves the model and passes
 * it to ModelManager.download. Installation is re-checked whenever the download state changes, so
 * the row disappears once the list counts as installed.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.association.WordCompletion
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.settings.LetterLanguage
import com.melrorio.xime.ui.i18n.Text

@Composable
fun WordListStatus(
    language: LetterLanguage,
    modifier: Modifier,
) {
    val lang = language.language
    // Languages without a words model render nothing at all.
    val wordsModel = language.wordsModel ?: return
    val context = LocalContext.current
    val downloadStates by ModelManager.downloadStates.collectAsState()
    val state = downloadStates[wordsModel]
    // Keyed on language, so switching languages recomputes the check instead of keeping the
    // previous language's result.
    var installed by remember(language) {
        mutableStateOf(WordCompletion.isInstalled(context, language))
    }
    // Re-check availability whenever the download state changes.
    LaunchedEffect(state) {
        // The effect also runs on first composition, including when state is null because the map
        // has no entry for this model yet.
        installed = WordCompletion.isInstalled(context, language)
    }
    if (installed) return
    val sizeLabel = ModelManager.getModel(wordsModel)?.resolvedVersion()?.size.orEmpty()
    val text = when (state) {
        is ModelDownloadState.Downloading -> {
            val pct = state.progress
            // Progress is a fraction from 0 to 1, truncated to a whole percent, so 0.457 shows
            // 45%; zero progress shows the message without a number.
            if (pct > 0f) "正在下载补全词表 ${(pct * 100).toInt()}%…" else "正在下载补全词表…"
        }
        is ModelDownloadState.Error -> "补全词表下载失败：${state.message}"
        else -> "补全词表还没下载(约 $sizeLabel)，暂时没有单词补全。"
    }
    val isError = state is ModelDownloadState.Error
    val isBusy = state is ModelDownloadState.Downloading
    // Only an active download uses the muted colour, while idle and failed states both use the
    // error colour.
    val color = if (isBusy) MaterialTheme.colorScheme.onSurfaceVariant
    else MaterialTheme.colorScheme.error
    Row(
        modifier = modifier
            .fillMaxWidth()
            .testTag("word-list-status:${lang.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = color,
            modifier = Modifier.weight(1f),
        )
        // The button is hidden while downloading, and after an error its label switches to the
        // retry text.
        if (!isBusy) {
            Spacer(Modifier.width(8.dp))
            TextButton(onClick = { downloadWordList(context, language) }, modifier = Modifier.testTag("word-list-download:${lang.id}")) {
                Text(if (isError) "重试" else "下载")
            }
        }
    }
}

/** Starts the download of [language]'s completion word list. */
internal fun downloadWordList(context: Context, language: LetterLanguage) {
    // Returns silently when the language has no words model or ModelManager knows no model by that
    // name.
    val model = language.wordsModel?.let(ModelManager::getModel) ?: return
    ModelManager.download(context, model)
}
