/*
 * Builds the flow collectors through which the service reacts to state streams. Readiness
 * refreshes the schema name, and clipboard and quick-send lists are copied into their state
 * holders. Any clipboard sync change updates sync, sweeps expired images off the main thread and
 * closes a tool panel whose plugin is gone or disabled. Voice language changes retarget a running
 * local recogniser, and deployment results either fail or resume a pending schema switch.
 */
package com.melrorio.xime.service

import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

private fun XimeInputMethodService.readinessCollector(): FlowCollector<Unit> =
    FlowCollector {
        // The schema name is refreshed only while a readiness ticket exists.
        if (inputReadiness.ticket() != null) {
            sessionController.updateSchemaName()
        }
    }

private fun XimeInputMethodService.clipboardItemsCollector(): FlowCollector<List<ClipboardItem>> =
    FlowCollector { clipboardItemsState.value = it }

private fun XimeInputMethodService.quickSendItemsCollector(): FlowCollector<List<QuickSendItem>> =
    FlowCollector { quickSendItemsState.value = it }

private fun XimeInputMethodService.clipboardSyncCollector(): FlowCollector<Map<String, Any>?> =
    FlowCollector {
        updateClipboardSync()
        // The sweep is launched on the IO dispatcher and not awaited, so the collector does not
        // block on it.
        serviceScope.launch(Dispatchers.IO) { clipboardSync.sweepExpiredImages() }
        closeToolPanelForDisabledPlugin()
    }

private fun XimeInputMethodService.closeToolPanelForDisabledPlugin() {
    val s = uiState.value
    // There is nothing to close when no panel is shown or it has no plugin id.
    if (!s.toolPanelVisible || s.toolPanelPluginId.isBlank()) return
    val plugins = com.melrorio.xime.plugin.ExtensionManager.getAllInstalledPlugins()
    // The panel stays open only if its plugin is installed and enabled; a null or empty plugin
    // list always closes it.
    if (!plugins.isNullOrEmpty()) {
        if (plugins.any { it.id == s.toolPanelPluginId && SettingsPreferences.isPluginEnabled(this, it.id) }) {
            return
        }
    }

    closeToolPanel()
}

private fun XimeInputMethodService.voiceLanguageCollector(): FlowCollector<VoiceKeyboardLanguages> =
    FlowCollector {
        val handler = voiceRecognitionHandler

        // Without input languages or after the session is abandoned, any pre-start is cancelled
        // and nothing else changes.
        if (handler.inputLanguages == null || handler.sessionAbandoned) {
            handler.cancelPreStart()
            return@FlowCollector
        }

        if (!handler.acceptsInputSession() || handler.finishing) return@FlowCollector

        val eff = handler.getState().voiceKeyboardLanguages.language
        // The requested language is recorded even when the recogniser cannot switch, so the same
        // change is not handled twice.
        if (handler.requestedRecordingLanguage != eff) {
            val manager = handler.speechRecognitionManager ?: return@FlowCollector
            // Only a local recogniser can switch language while recording.
            if (!manager.released && eff != InputLanguage.UNSPECIFIED &&
                SettingsPreferences.isSttUseLocal(manager.context)
            ) {
                manager.recognitionLanguage = eff
                // A recording thread that is already stopping keeps its language.
                manager.recordingThread?.takeIf { !it.stopRequested }?.requestedLanguage = eff
            }
            handler.requestedRecordingLanguage = eff
        }
    }

private fun XimeInputMethodService.deploymentCollector(): FlowCollector<Boolean> =
    FlowCollector { success ->
        val controller = schemaController
        val service = controller.service
        // Results arriving with no pending switch are ignored.
        val pending = controller.pendingSchema ?: return@FlowCollector
        if (!success) {
            val problem = RimeConfigHelper.deploymentProblem(service)
            controller.failPending(
                pending,
                "${problem.ifEmpty { "部署没成功" }}；可到「已安装的方案」点「重新部署(修复)」",
            )
        } else if (SettingsPreferences.getPrefsPublic(service).getLong("rime_deployment_revision", 0L) ==
            controller.pendingRevision && service.inputReadiness.ticket() != null
        ) {
            controller.resumePendingSwitch()
        }
    }
