/*
 * Keeps the settings screen's main-entry status current, builds the display names of enabled
 * schemas, and starts three status coroutines tied to the RESUMED lifecycle state. Status is
 * refreshed in two ways that can run side by side: a fixed 500 ms poll, and a re-read each time
 * the schema applier reports a finish. Both write into the same MutableState, so the most recent
 * read wins.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.SchemaChangeApplier
import com.melrorio.xime.settings.ChineseSchemas
import com.melrorio.xime.settings.CyimeInputDefaults
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.SchemaManager
import kotlinx.coroutines.delay

internal suspend inline fun pollMainEntryStatus(
    context: Context,
    mainEntryStatus: MutableState<MainEntryStatus?>,
) {
    // This loop never returns on its own. It stops only when the calling coroutine is cancelled,
    // which delay notices.
    while (true) {
        mainEntryStatus.value = readMainEntryStatus(context)
        delay(500)
    }
}

internal suspend inline fun collectSchemaChanges(
    context: Context,
    mainEntryStatus: MutableState<MainEntryStatus?>,
) {
    SchemaChangeApplier.finished.collect {
        mainEntryStatus.value = readMainEntryStatus(context)
    }
}

/**
 * Returns display names, not ids, and only for enabled schemas whose companionNeeds check is null.
 * The list can therefore be shorter than the enabled set.
 */
internal suspend inline fun prepareSchemas(
    context: Context,
    mainEntryStatus: MutableState<MainEntryStatus?>,
): List<String> {
    RimeConfigHelper.prepareAutomatically(context, SettingsSearchLambda2(mainEntryStatus, 19))
    val all = SchemaManager.discoverSchemas(context)
    // If two discovered schemas share an id, the later one's name is kept.
    val byId = all.associate { it.schemaId to it.name }
    // 名称依次取自已发现的方案、内置双拼方案，最后才用中文方案的默认名
    return SchemaManager.getEnabledSchemas(context)
        .filter { CyimeInputDefaults.companionNeeds(it) == null }
        .map { id ->
            byId[id]
                ?: DoublePinyinScheme.BUILTINS.find { it.id == id }?.name
                ?: ChineseSchemas.displayName(id, id)
        }
}

/**
 * repeatOnLifecycle starts the block each time the lifecycle reaches RESUMED and cancels it when
 * the lifecycle falls below that state. It returns only once the lifecycle is destroyed. The two
 * functions below follow the same pattern.
 */
suspend fun Lifecycle.runSettingsEntry(
    context: Context,
    entryStatus: MutableState<*>,
) = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    settingsEntryStatus(context = context, entryStatus = entryStatus)
}

suspend fun Lifecycle.runOcrCameraStatus(
    context: Context,
    entryStatus: MutableState<*>,
) = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    ocrCameraStatus(context = context, entryStatus = entryStatus)
}

suspend fun Lifecycle.runOcrCameraPanel(
    context: Context,
    entryStatus: MutableState<*>,
) = repeatOnLifecycle(Lifecycle.State.RESUMED) {
    ocrCameraPanel(context = context, entryStatus = entryStatus)
}
