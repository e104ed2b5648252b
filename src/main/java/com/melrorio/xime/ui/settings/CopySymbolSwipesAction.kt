/*
 * Copies one corner variant's swipe symbol set onto another. The source set is loaded off the main
 * thread, then handed to persistSymbols with the target variant and the caller's state holders.
 * invoke writes no state itself and must run in a coroutine.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.settings.QwertySwipeSymbols
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从 `source` 读出一套滑动符号，复制到 `target` 并交给 [persistSymbols] 落盘，
 * 同时带上提示文本和每个槽位是否跟随的标记。
 */
class CopySymbolSwipesAction(
    private val source: CornerVariant,
    private val target: CornerVariant,
    private val context: Context,
    private val en: Boolean,
    private val swipes: MutableState<Map<String, Boolean>>,
    private val fourteen: Boolean,
    private val customLayout: CustomKeyboardLayout,
    private val scope: CoroutineScope,
    private val followOverrides: MutableState<Map<String, Boolean>>,
    private val busy: MutableState<String?>,
    private val originalOverrides: MutableState<Map<String, Boolean>>,
    private val originalValues: MutableState<Map<String, Boolean>>,
    private val english: MutableState<Map<String, Boolean>?>,
    private val values: MutableState<Map<String, Boolean>?>,
    private val message: MutableState<String>
) {
    suspend operator fun invoke() {
        // The pair's first part is passed on as the symbols to store. The second part is only
        // queried with contains, to see which slot ids follow. After the IO load, control resumes
        // on the caller's dispatcher.
        val (first, second) = withContext(Dispatchers.IO) {
            loadCornerSymbols(context, en, source)
        }
        // This is read after the load resumes, so it reflects any change made while IO ran. The
        // same state object is also passed along.
        val value = swipes.value
        val s = "已把「${source.label}」这一套复制到「${target.label}」"
        // 每个槽位：源这一套里是否标记为跟随
        val map = QwertySwipeSymbols.slotIds.associateWith { second.contains(it) }
        // map has one entry per slotIds id, and ids missing from second become false. For example,
        // if second holds a single id, only that id maps to true.
        persistSymbols(
            fourteen,
            customLayout,
            target,
            scope,
            followOverrides,
            busy,
            originalOverrides,
            originalValues,
            english,
            values,
            swipes,
            context,
            message,
            first,
            value,
            s,
            map
        )
    }
}
