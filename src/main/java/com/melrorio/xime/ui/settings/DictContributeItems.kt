package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.DictContribution.Loaded
import com.melrorio.xime.settings.DictContributionRules.Word
import com.melrorio.xime.ui.i18n.Text
import java.io.File

// The items of the word contribution list (DictContributeItemsBuilder) and what its rows and
// share task use.

/** A word's list key: the same word read two ways is two rows. */
internal val Word.key: String get() = text + "\t" + pinyin

/** Writes [picked] to the contribution file in the cache: the schema, then "word<TAB>pinyin<TAB>count" lines. */
internal fun writePicked(app: Context, picked: List<Word>, loaded: MutableState<Loaded?>): File {
    val file = File(File(app.cacheDir, "dict_contribute").apply { mkdirs() }, "dict-contribute.txt")
    file.writeText(buildString {
        append("# schema: ").append(loaded.value?.schema.orEmpty()).append('\n')
        for (word in picked) append(word.text).append('\t').append(word.pinyin).append('\t').append(word.count).append('\n')
    })
    return file
}

internal fun LazyListScope.schemeStatsHeader() = item {
    Text(
        "这些是你常打、而当前词库还没有的词。勾选要贡献的词，分享或上传；只发送词和读音，不含其他输入内容。",
        style = GuideText.body(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 8.dp),
    )
}

internal fun LazyListScope.schemeBusyNotice() = item {
    Row(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        Text("正在读取词库…", style = GuideText.body())
    }
}

internal fun LazyListScope.schemeInfoPanel(message: String) = item {
    Text(message, style = GuideText.body(), color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 8.dp))
}

/** Nothing to list: no word qualifies ([count] 0), or every word has been moved out. */
internal fun LazyListScope.schemeEmptyNotice(count: Int) = item {
    Text(if (count == 0) "还没有可以贡献的词，多打一阵字再来看看。" else "所有词都已移出列表。", style = GuideText.body(), modifier = Modifier.padding(vertical = 16.dp))
}

/** What the rules left out of [content]'s selection, and how many words were moved out by hand. */
internal fun LazyListScope.schemeDismissedCard(excluded: List<Word>, words: List<Word>, content: Loaded) = item {
    val s = content.selection
    PluginEntries.GuideCard {
        PluginEntries.StatRow("可贡献", "${words.size} 个词")
        if (excluded.isNotEmpty()) PluginEntries.StatRow("已移出", "${excluded.size} 个词")
        val skipped = listOf("超过四个字" to s.tooLong, "含非汉字" to s.notHanzi, "打得太少" to s.tooFew, "词库已有" to s.own,
            "超出上限" to s.overLimit, "疑似人名" to s.names, "数字" to s.numbers).filter { it.second > 0 }
        if (skipped.isNotEmpty()) PluginEntries.FactLine("已跳过：" + skipped.joinToString("，") { "${it.first} ${it.second}" })
    }
}

/** The list's end: how many of [count] words are ticked, and ticking them all again. */
internal fun LazyListScope.schemeMaintenanceFooter(app: Context, busy: MutableState<Boolean>, unchecked: MutableState<Set<Word>>, count: Int) = item {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("已选 ${count - unchecked.value.size} / $count", style = GuideText.note(), modifier = Modifier.weight(1f))
        TextButton({ unchecked.value = emptySet() }, enabled = !busy.value && unchecked.value.isNotEmpty()) { Text("全选") }
    }
}

/** A word row's trailing controls: its tick, and moving it out of the list. */
internal class T9SuppressionRowLambda(
    private val checked: Boolean,
    private val word: Word,
    private val app: Context,
    private val busy: MutableState<Boolean>,
    private val excluded: MutableState<Set<Word>>,
    private val unchecked: MutableState<Set<Word>>,
) {
    @Composable
    operator fun invoke() {
        Checkbox(checked, DictContributeCheckedChange(checked, word, unchecked), enabled = !busy.value)
        IconButton({ excluded.value = excluded.value + word }, enabled = !busy.value) {
            Icon(Icons.Outlined.Close, contentDescription = "移出")
        }
    }
}
