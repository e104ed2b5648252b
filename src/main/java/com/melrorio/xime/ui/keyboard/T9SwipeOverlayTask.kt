/*
 * Runs the suspending work of the T9 keyboard: it turns a glide gesture into T9 digits and commits
 * them, and it switches an input language on or off and then reloads the state that depends on it.
 * glideTap recognises the gesture on Dispatchers.Default and then moves to inputContext to commit
 * and show the preedit. switchLanguage saves the schema change on Dispatchers.IO and writes the
 * results into the caller's MutableState holders. isLoading stays raised for the whole switch.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melrorio.xime.glide.T9GlideResult
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.ImePreeditEditor
import com.melrorio.xime.service.ImeSchemaController
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel

import com.melrorio.xime.util.shortGlideTapKey

import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** T9 滑行输入识别与语言开关保存的协程任务。 */
internal class T9SwipeOverlayTask(
    private val inputContext: CoroutineContext,
    private val context: Context,
    private val rime: Boolean,
    private val currentKeys: LinkedHashMap<Int, KeyRect>,
    private val defaultXs: FloatArray,
    private val defaultYs: FloatArray,
    private val settingsSystemScheme: DoublePinyinScheme,
    private val beforeCursor: String,
    private val callbacks: KeyboardCallbacks,
    private val controller: T9InputController,
) {

    suspend fun glideTap() {
        val editResult = withContext(Dispatchers.Default) {
            ImePreeditEditor.edit(
                context = context,
                currentKeys = currentKeys,
                defaultXs = defaultXs,
                defaultYs = defaultYs,
                rime = rime,
                settingsSystemScheme = settingsSystemScheme,
                beforeCursor = beforeCursor,
            )
        }
        // A null result and a result with empty digits are treated alike and both fall through to
        // the tap lookup.
        val glideStartState = editResult?.digits.orEmpty()
        // 滑行未识别出数字时，按短按处理
        val digits = glideStartState.ifEmpty {
            shortGlideTapKey(currentKeys, defaultXs, defaultYs)?.toString().orEmpty()
        }
        // When neither the glide nor the tap yields a key, nothing is committed and the preedit is
        // left untouched.
        if (digits.isEmpty()) return
        // The commit runs on inputContext, and the raw editResult is passed along as the
        // optimistic layer.
        withContext(inputContext) {
            commitAndShowPreedit(digits, editResult)
        }
    }

    /**
     * beforeCursor, captured when the task was built, is handed over as the committed text.
     */
    private fun commitAndShowPreedit(digits: String, editResult: T9GlideResult?) {
        commitT9AndShowPreedit(
            callbacks = callbacks,
            committedText = beforeCursor,
            digits = digits,
            optimisticLayer = editResult,
            controller = controller,
            settingsSystemScheme = settingsSystemScheme,
        )
    }

    suspend fun switchLanguage(
        language: InputLanguage,
        nextEnabled: Boolean,
        enabled: MutableState<Set<InputLanguage>>,
        nextOrder: MutableState<List<InputLanguage>>,
        options: SchemaSettingsViewModel,
        nextModes: MutableState<T9RememberedModes?>,
        nextSelected: MutableState<InputLanguage?>,
        nextStatus: MutableState<String>,
        isLoading: MutableState<Boolean>,
    ) {
        // isLoading is set before the switch and is cleared only in finally, so it drops again on
        // success, failure and cancellation alike.
        isLoading.value = true
        try {
            withContext(Dispatchers.IO) {
                ImeSchemaController.switchSchema(
                    context = context,
                    language = language,
                    enabled = nextEnabled,
                )
            }
            // These reloads run only after switchSchema returns without throwing, so a failed save
            // leaves the previous UI state in place.
            enabled.value = LanguagePreferences.enabled(context)
            nextOrder.value = InputModes.languageOrder(context)
            options.refresh()
            nextModes.value = InputModes.rememberedModes(context, emptyList())
            // Only enabling moves the selection to this language; disabling leaves nextSelected as
            // it was.
            if (nextEnabled) {
                nextSelected.value = language
            }
            nextStatus.value = if (nextEnabled) "已开启" else "已关闭，已下载词库保留"
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // Any other failure shows its message as the status, with a fixed fallback when the
            // message is null.
            nextStatus.value = exception.message ?: "保存失败，请稍后再试"
        } finally {
            isLoading.value = false
        }
    }
}
