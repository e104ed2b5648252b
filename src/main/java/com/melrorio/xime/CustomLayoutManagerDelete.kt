/*
 * Deletes the layout named by target off the main thread and reflects the outcome in Compose
 * state. Both functions run deleteCustomLayout on the IO dispatcher and put the returned list into
 * layouts. They also write a status text into message. busy is cleared on every exit path.
 */
package com.melrorio.xime

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteLayoutWithBusyReset(
    context: Context,
    target: String,
    layouts: MutableState<List<CustomKeyboardLayout>>,
    message: MutableState<String>,
    busy: MutableState<Boolean>
) {
    // runCatching also catches cancellation, so a cancelled delete clears busy and
    // rethrows the cancellation.
    runCatching {
        withContext(Dispatchers.IO) {
            deleteCustomLayout(context, target)
        }
    }.onSuccess {
        // deleteCustomLayout returns the remaining layouts, and that list replaces the shown one
        // wholesale.
        layouts.value = it
        message.value = "布局已删除"
    }.onFailure {
        if (it is CancellationException) { busy.value = false; throw it }
        // Any other exception only sets the message, so layouts keeps its previous list.
        message.value = "删除失败：${it.message}"
    }
    busy.value = false
}

/**
 * This follows the same flow as deleteLayoutWithBusyReset and differs only in its shorter success
 * message.
 */
suspend fun deleteLayoutWithLambdaReset(
    context: Context,
    target: String,
    layouts: MutableState<List<CustomKeyboardLayout>>,
    message: MutableState<String>,
    busy: MutableState<Boolean>
) {
    runCatching {
        withContext(Dispatchers.IO) {
            deleteCustomLayout(context, target)
        }
    }.onSuccess {
        layouts.value = it
        message.value = "已删除"
    }.onFailure {
        if (it is CancellationException) { busy.value = false; throw it }
        message.value = "删除失败：${it.message}"
    }
    busy.value = false
}
