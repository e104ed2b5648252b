/*
 * Saves a symbol set on the IO dispatcher and reports the outcome through Compose state. Only a
 * successful save updates map and origValues. busy gets either doneMessage or an error text, and
 * origOverrides is cleared either way.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程落盘；成功后同步界面状态并显示 [doneMessage]，失败时显示错误信息，
 * 最后把 [origOverrides] 复位为 false。
 */
class PersistSymbolSwipesAction(
    private val en: Boolean,
    private val context: Context,
    private val symbols: LinkedHashMap<String, Boolean>,
    private val custom: CustomKeyboardLayout,
    private val layout: Boolean,
    private val defaultEn: Map<String, Boolean>,
    private val scope: CornerVariant,
    private val defaultZh: Map<String, Boolean>,
    private val overrides: Map<String, Boolean>,
    private val doneMessage: String,
    private val map: MutableState<Map<String, Boolean>>,
    private val origValues: MutableState<Map<String, Boolean>>,
    private val busy: MutableState<String?>,
    private val origOverrides: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // runCatching turns a failed write into a Result, so invoke does not throw from the save.
        val err = runCatching {
            withContext(Dispatchers.IO) {
                persistSymbolsUtil(en, context, symbols, custom, layout, defaultEn, scope, defaultZh)
            }
            // Returning Unit makes the Result ignore persistSymbolsUtil's return value.
            Unit
        }
        if (err.isSuccess) {
            map.value = symbols
            origValues.value = overrides
            busy.value = doneMessage
        }
        err.exceptionOrNull()?.let { busy.value = "保存失败：${it.message}" }
        // This runs after both branches, so the flag clears even when saving fails.
        origOverrides.value = false
    }
}
