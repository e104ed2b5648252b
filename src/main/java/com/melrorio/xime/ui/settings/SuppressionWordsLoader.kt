/*
 * Loads word lists or dictionary data off the main thread into Compose state. Failures are
 * reported through an error message, and busy is always cleared afterward.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 在 IO 线程读取词表；无论成败最后都清除 busy。 */
internal suspend fun loadSuppressionWords(
    context: android.content.Context,
    words: MutableState<List<Pair<String, Boolean>>?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        words.value = withContext(Dispatchers.IO) { loadCandidateWords(context) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // This also catches the IllegalStateException that loadCandidateWords throws when the
        // engine cannot be prepared.
        error.value = "暂时读不到，请稍后再试"
    } finally {
        busy.value = false
    }
}

/** 在 IO 线程读取词库贡献数据；失败时记日志并显示提示，最后清除 busy。 */
internal suspend fun loadDictContributionInto(
    context: android.content.Context,
    dict: MutableState<com.melrorio.xime.settings.DictContribution.Loaded?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        dict.value = withContext(Dispatchers.IO) { com.melrorio.xime.settings.DictContribution.load(context) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Unlike the word loader, this failure is also logged together with its exception.
        com.melrorio.xime.util.FileLogger.e("DictContribute", "load failed", e)
        error.value = "暂时读不到词库，打开一次键盘再来"
    } finally {
        busy.value = false
    }
}
