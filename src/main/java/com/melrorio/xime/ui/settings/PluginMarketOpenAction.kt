/*
 * Holds click handlers for the plugin market and settings screens, each writing into Compose
 * MutableState owned by the caller so the UI recomposes. excludeWord saves to shared preferences
 * before updating in-memory state, and openEntry routes a file tap to navigation, a viewer or a
 * toast.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.DictContributionRules
import com.melrorio.xime.settings.MarketPlugin
import com.melrorio.xime.settings.PluginVersion
import com.melrorio.xime.ui.i18n.UiTexts
import java.io.File

object PluginMarketOpenAction {
    /**
     * 打开插件详情：记录选中插件及其当前版本
     */
    fun open(
        selected: MutableState<String>,
        version: MutableState<String>,
        plugin: MarketPlugin,
        current: PluginVersion?,
    ) {
        selected.value = plugin.id
        version.value = current?.version ?: ""
    }

    /**
     * 将词条加入排除列表并从候选中移除
     */
    internal fun excludeWord(
        excluded: MutableState<Set<String>>,
        words: MutableState<Set<DictContributionRules.Word>>,
        context: Context,
        word: DictContributionRules.Word,
    ) {
        // A missing key yields an empty set, and the result is copied before anything is added.
        val stored = context.getSharedPreferences("dict_contribute", 0)
            .getStringSet("excluded", null)
            ?.toSet() ?: emptySet()
        // Each entry is the text, a tab, then the pinyin, so one text with different pinyin is
        // kept as separate entries. Adding an existing entry leaves the set unchanged.
        val updated = stored + (word.text + "\t" + word.pinyin)
        context.getSharedPreferences("dict_contribute", 0).edit().putStringSet("excluded", updated).apply()
        excluded.value = updated
        words.value = words.value - word
    }

    /**
     * 文件浏览器点击：目录则进入，文本文件则打开，二进制文件提示不支持
     */
    fun openEntry(
        currentDir: MutableState<File>,
        openedFile: MutableState<File?>,
        entry: FileEntry,
        context: Context,
    ) {
        val isDirectory = entry.isDirectory
        val name = entry.name
        val file = entry.file
        if (isDirectory) {
            currentDir.value = file
        } else if (!name.endsWith(".bin") && !name.endsWith(".gram")) {
            openedFile.value = file
        } else {
            Toast.makeText(
                context,
                UiTexts.text(context, "\u4e0d\u652f\u6301\u6253\u5f00\u4e8c\u8fdb\u5236\u6587\u4ef6"),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
