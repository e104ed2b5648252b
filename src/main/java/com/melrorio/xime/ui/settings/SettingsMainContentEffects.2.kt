package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Each call restarts its block whenever the lifecycle reaches RESUMED and cancels it below
 * RESUMED. It returns only on destroy, so launch it separately.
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
