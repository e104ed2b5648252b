/*
 * Reads the saved custom layouts on the IO dispatcher and publishes them to layouts. When
 * createNew is true, it then opens CustomKeyboardLayout.fresh() in edit.
 */
package com.melrorio.xime

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadCustomLayouts(
    context: Context,
    createNew: Boolean,
    layouts: MutableState<List<CustomKeyboardLayout>>,
    id: MutableState<Any?>,
    name: MutableState<Any?>,
    rowText: MutableState<Any?>,
    widthText: MutableState<Any?>,
    red: MutableState<Any?>,
    redMoved: MutableState<Any?>,
    selected: MutableState<Any?>,
    message: MutableState<String>
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // This resolves to the Context-only overload rather than recursing, because the
            // argument lists differ.
            loadCustomLayouts(context)
        }
    }.onSuccess {
        layouts.value = it
        // The new layout opens only after a successful read. A failed read changes only message.
        if (createNew) {
            edit(id, name, rowText, widthText, red, redMoved, selected, message, CustomKeyboardLayout.fresh())
        }
    }.onFailure {
        message.value = "无法读取布局：${it.message}"
    }
}
