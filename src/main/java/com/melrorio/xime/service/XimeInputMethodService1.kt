/*
 * Gathers the suspend routines that XimeInputMethodService runs in coroutines, each delegating to
 * the service or to shared managers. Flow collectors pass every emitted value to the service's
 * onCreateCollect with an integer tag, so one handler receives clipboard, plugin, schema and
 * snapshot updates. The commit and queue helpers first call the session, commit or key-routing
 * component, then switch to Dispatchers.Main to call onStartInputTask with a tag. Each collector
 * suspends until its flow completes, so a caller running them one after another would not reach
 * the next one before then.
 */
package com.melrorio.xime.service

import android.widget.Toast
import androidx.compose.runtime.snapshotFlow
import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.SchemaChangeApplier
import com.melrorio.xime.security.InstallIntegrity
import com.melrorio.xime.settings.ImeSchemaRequests
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.XimeIndexSource
import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class XimeInputMethodService1(
    val service: XimeInputMethodService
) {
    suspend fun consumeUiUpdates() {
        consumeInputUiUpdates(service.uiEventChannel) { }
    }
    suspend fun commitFirstCandidate() {
        service.sessionController.commitFirstCandidateAndClearT9()
    }

    suspend fun commitComposition() {
        service.textCommit.commitCompositionAndLiteral()
    }

    suspend fun commitCompositionLiteral() {
        // Follows the same path as commitComposition, but with commitLiteral set to false.
        service.textCommit.commitCompositionAndLiteral(commitLiteral = false)
    }

    suspend fun runQueuedCompositionEnd() {
        // Ends the queued composition before the switch to the main thread;
        // runQueuedCompositionEndAlt does the same and differs only in passing tag 3 instead of 2.
        service.keyRouter.endQueuedComposition()
            withContext(Dispatchers.Main) {
                service.onStartInputTask(2)
            }
        }

    suspend fun runQueuedCompositionEndAlt() {
        service.keyRouter.endQueuedComposition()
        withContext(Dispatchers.Main) {
            service.onStartInputTask(3)
        }
    }

    suspend fun collectClipboardItems() {
        service.clipboardManager.clipboardItems.collect {
            service.onCreateCollect(1, it)
        }
    }

    suspend fun collectQuickSendItems() {
        service.clipboardManager.quickSendItems.collect {
            service.onCreateCollect(2, it)
        }
    }
    suspend fun startClipboardAndCollectPlugins(){
        // Clipboard sync starts before collection because collect suspends here until the plugin
        // flow ends.
        service.startClipboardSyncIfEnabled()
        PluginManager.getPluginInstancesFlow().collect {
            service.onCreateCollect(3, it)
        }
    }
    suspend fun collectSnapshotState() {
        // snapshotFlow re-runs this block when the Compose state it reads changes, and emits only
        // values that differ from the previous one.
        snapshotFlow {
            service.snapshotState(8)
        }.collect {
            service.onCreateCollect(4, it)
        }
    }

    suspend fun checkInstallIntegrity() {
        // The integrity check runs on the IO dispatcher; only a FOREIGN result shows a long toast,
        // and any other result passes silently.
        val integrity = withContext(Dispatchers.IO) { service.checkInstallIntegrity() }
        if (integrity == InstallIntegrity.Result.FOREIGN) {
            Toast.makeText(
                service,
                "CyIME 不是官方安装包，可能被人改过，请从官方下载页重装",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    suspend fun collectEnabledSchemas() {
        SchemaManager.enabledSchemasChanged.collect {
            service.onCreateCollect(0, it)
        }
    }
    suspend fun waitForInputReadiness() {
        // Polls every 200 ms with no timeout, so it keeps waiting for as long as ticket returns
        // null.
        while (service.inputReadiness.ticket() == null) {
            delay(200)
        }
    }

    suspend fun collectPickedSchemas() {
        // collectLatest cancels an onCreateCollectLatest that is still running when a newer pick
        // arrives, so only the latest pick runs to the end.
        ImeSchemaRequests.picked.collectLatest {
            service.onCreateCollectLatest(it)
        }
    }

    suspend fun collectFinishedSchemas() {
        SchemaChangeApplier.finished.collect {
            service.onCreateCollect(5, it)
        }
    }

    suspend fun initializeServices() {
        try {
            service.initClipboardManager()
            service.predictionManager
                .also {
                    FileLogger.i("PredictionManager", "Initializing association system")
                    // Association runs in the prediction manager's own serviceScope on IO and is
                    // not awaited, so onInitialized may run before it finishes.
                    it.serviceScope.launch(Dispatchers.IO) {
                        it.runAssociation()
                    }
                }
            service.initSpeechRecognition()
            withContext(Dispatchers.Main) {
                service.onInitialized()
            }


        } catch (e: Exception) {
            // An exception from any earlier step skips the remaining steps, including
            // onInitialized, and only its message is logged.
            FileLogger.e("XimeInputMethodService", "Initialization failed: ${e.message}")
        }
    }

    suspend fun initializeAssociation() {
        AssociationManager.initialize(service)
    }

    suspend fun collectMergedClipboard() {
        // combine emits nothing until each of the three flows has emitted once, then emits a new
        // Triple of the latest values whenever any one of them changes.
        combine(
            service.clipboardManager.clipboardItems,
            service.clipboardManager.verificationCode,
            service.clipboardManager.images.preview
        ) { clipboard, verification, preview ->
            Triple(clipboard, verification, preview)
        }.collect {
            service.onCreateCollect(6, it)
        }
    }
    suspend fun reloadSchemaIfQueued() {
        // T9 partial segments are cleared only when a queued schema was actually reloaded;
        // otherwise no main-thread task runs.
        if (service.rimeEngine.reloadQueuedSchema()) {
            service.t9PartialSegments.clear()
            withContext(Dispatchers.Main) {
                service.onStartInputTask(8)
            }
        }
    }

    suspend fun applyCandidateOptionsIfChanged() {
        // The main-thread task runs only when applyCandidateOptions reports true.
        if (service.sessionController.applyCandidateOptions()) {
            withContext(Dispatchers.Main) {
                service.onStartInputTask(9)
            }
        }
    }

}
