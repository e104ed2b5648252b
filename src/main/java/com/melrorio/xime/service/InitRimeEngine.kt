/*
 * Loads key and layout settings, registers a deployment callback, prepares the Rime data while
 * reporting progress, waits for an input session, then tells the service on the main thread that
 * the engine is ready. Any failure other than cancellation is logged, shown to the user as a retry
 * notice, and after three seconds the start sequence runs again through onStartInputViewLocked.
 * The quiet flag suppresses only the first preparation message; the retry notice always shows.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LetterLayouts
import com.melrorio.xime.util.FileLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun XimeInputMethodService.initRimeEngineBody(
    quiet: Boolean,
    liveSchemaGeneration: Long?,
    startedAt: Long,
    engineResident: Boolean,
) {
    try {
        KeysConfigHelper.loadConfig(this)
        LetterLayouts.load(this)
        // Only a successful deployment refreshes the schema name, and gives the new session the
        // settings that are Rime switches. A failed one leaves them unchanged.
        RimeEngine.setDeploymentCallback(
            object : RimeEngine.DeploymentCallback {
                override fun onDeploymentEnd(result: Boolean) {
                    imeKeyboardCallback {
                        if (result) {
                            inputCommands.submit { applyRimeOptions() }
                        }
                    }
                }
            },
        )
        if (!quiet) notifyDeploymentStatus("正在准备词库，首次使用需要稍候...")
        RimeConfigHelper.prepareAutomatically(this) { step, progress ->
            val totalProgress = if (step == 1) 10 + (progress / 10) else 20 + (progress * 80 / 100)
            deploymentProgressCallback.onProgress(step, totalProgress)
        }
        // Waits up to 180 seconds; throwing here routes a missing session into the retry path
        // below.
        if (!rimeEngine.ensureSession(timeoutMs = 180_000)) {
            throw IllegalStateException("输入会话未就绪")
        }
        withContext(Dispatchers.Main) {
            onEditCursorEngineReady(
                liveSchemaGeneration = liveSchemaGeneration,
                initSequenceStartTime = startedAt,
                engineAlreadyResident = engineResident,
            )
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so that a cancelled start is not logged or retried.
        if (e is CancellationException) throw e
        FileLogger.e("XimeInputMethodService", "initRimeEngine: Failed to initialize Rime engine", e)
        notifyDeploymentStatus("输入准备未完成，3 秒后自动重试")
        kotlinx.coroutines.delay(3_000)
        withContext(Dispatchers.Main) {
            onStartInputViewLocked()
        }
    }
}
