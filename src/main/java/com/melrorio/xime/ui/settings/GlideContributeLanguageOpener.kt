/*
 * Opens one schema for a single language as a suspend action. It runs PredictionManager.learn on
 * the IO dispatcher, then refreshes the view model and deploys the schema through
 * applyOpenedSchema. The outcome or the error message goes to deck, and busy stays true for the
 * whole run.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.PredictionManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 单语言"打开方案"一键操作。
 *
 * 先在 IO 调度器准备方案，再刷新并部署；结果或错误写入 `deck`，
 * 期间 `busy` 保持为 true。
 */
internal class GlideContributeLanguageOpener(
    private val language: InputLanguage,
    private val info: SchemaInfo,
    private val own: Boolean,
    private val context: Context,
    private val deck: MutableState<String?>,
    private val model: SchemaSettingsViewModel,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        busy.value = true
        try {
            try {
                // Only the learn call moves to the IO dispatcher, while refresh and deploySchema
                // run on the caller's context.
                withContext(Dispatchers.IO) {
                    PredictionManager.learn(context, info)
                }
                model.refresh()
                model.deploySchema {
                    applyOpenedSchema(own, context, info, language)
                }
                // The own flag picks the wording: the keyboard switches within seconds, or the
                // schema is used the next time that language is selected.
                deck.value = "已打开：${language.displayName} · ${info.getSelectionLabel()}，" +
                    if (own) "几秒后键盘自动换上" else "下次切换到该语言时使用"
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic catch so the coroutine still
                // cancels, and the outer finally still clears busy.
                throw e
            } catch (e: Exception) {
                // A null exception message falls back to a fixed failure text.
                deck.value = e.message ?: "打开方案失败，请稍后再试"
            }
        } finally {
            busy.value = false
        }
    }
}
