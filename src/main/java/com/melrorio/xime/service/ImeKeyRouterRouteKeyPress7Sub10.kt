/*
 * Suspend helpers that capture and clear the text around the editor cursor before composing, and
 * that run enabled-gated background work while publishing progress, errors and busy flags through
 * Compose state. Clearing resets the service's cleared-state fields first and then records either
 * a full document snapshot or only the composed text. Blocking work runs on Dispatchers.IO.
 * Cancellation is re-thrown so it propagates, and other exceptions become an error message in
 * state.
 */
package com.melrorio.xime.service

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.melrorio.xime.ui.settings.SetupStatus
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImeKeyRouter.clearDocumentBeforeCompose(
    failedInputContext: Ref.ObjectRef<Any?>,
    text: String,
    beforeCursor: Boolean
) {
    // Both fields are reset first, so a leftover document from an earlier clear cannot stop the
    // fallback below from running.
    service.lastClearedText = ""
    service.lastClearedDocument = null
    // The result goes into the caller's ref so the caller can read it after this suspend call
    // returns.
    failedInputContext.element = rejectedCommitBefore(true)
    val connection = service.editorConnection()
    if (connection != null) {
        if (!service.uiState.value.inputTarget.isInternal) {
            service.endComposingInputBox()
        }
        // Snapshot up to 262144 characters on each side of the cursor.
        val before = connection.getTextBeforeCursor(262144, 0)?.toString()
        // The text after the cursor is only read when the text before it was read. If either read
        // is null, no document is built and nothing is cleared.
        val after = if (before != null) connection.getTextAfterCursor(262144, 0)?.toString() else null
        val document = if (before != null && after != null) {
            // A null selection is stored as an empty string.
            ClearedDocument(before, connection.getSelectedText(0)?.toString() ?: "", after, "", "")
        } else {
            null
        }
        if (document != null) {
            // The result may still be null, and that also sends control to the text-only fallback
            // below.
            service.lastClearedDocument = clearDocument(
                connection,
                document,
                262144,
                2097152,
                { connection.finishComposingText() },
                beforeCursor
            )
        }
    }
    // Fall back to remembering only the composed text when the document could not be captured.
    if (service.lastClearedDocument == null) {
        service.lastClearedText = text
    }
}

internal suspend fun Lifecycle.repeatOcrCameraPanel(
    enabled: Boolean,
    context: Context,
    takingPhoto: MutableState<Any?>,
    className: MutableState<Any?>
) {
    if (enabled) {
        // repeatOnLifecycle starts the block each time the lifecycle reaches RESUMED and cancels
        // it when the lifecycle drops below that state.
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            context.ocrCameraPanelBlock(takingPhoto, className)(this)
        }
    }
}

internal suspend fun settingsPrepareSetupDictionaries(
    enabled: Boolean,
    setupStatus: MutableState<SetupStatus>,
    progress: MutableState<Any?>,
    rejectedInputContext: MutableLongState,
    context: Context,
) {
    if (enabled) {
        // Marks the status as preparing, drops any old error and progress, and stamps the start
        // with the monotonic elapsedRealtime clock.
        setupStatus.value = setupStatus.value.copy(isPreparing = true, error = null)
        progress.value = null
        rejectedInputContext.longValue = SystemClock.elapsedRealtime()
        try {
            val schemas = withContext(Dispatchers.IO) {
                context.settingsMainContentBlock(progress)(this)
            }
            progress.value = null
            // An empty schema list ends preparation but still sets an error message.
            setupStatus.value = setupStatus.value.copy(
                isPreparing = false,
                schemas = schemas,
                error = if (schemas.isEmpty()) "\u8bf7\u81f3\u5c11\u542f\u7528\u4e00\u4e2a\u8f93\u5165\u65b9\u6848" else null,
            )
        } catch (error: CancellationException) {
            // Without this re-throw, the generic Exception branch would swallow cancellation and
            // report it as a failure.
            throw error
        } catch (error: Exception) {
            Log.e("SetupWizard", "Automatic preparation failed", error)
            setupStatus.value = setupStatus.value.copy(
                isPreparing = false,
                error = "\u8bcd\u5e93\u51c6\u5907\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",
            )
        }
    }
}

internal suspend fun restoreT9Suppression(
    text: String,
    beforeCursor: Boolean,
    restoring: MutableState<Boolean>,
    error: MutableState<String?>,
    suppressed: MutableState<List<Pair<String, Boolean>>>
) {
    try {
        val success = withContext(Dispatchers.IO) { restoreSuppressedEntry(text, beforeCursor) }
        if (success) {
            // List minus removes only the first entry equal to this (text, beforeCursor) pair.
            suppressed.value = suppressed.value - Pair(text, beforeCursor)
            error.value = null
        } else {
            error.value = "\u6062\u590d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        error.value = "\u6062\u590d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
    } finally {
        // The busy flag is cleared on success, failure and cancellation alike.
        restoring.value = false
    }
}
