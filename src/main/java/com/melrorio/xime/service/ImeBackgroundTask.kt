package com.melrorio.xime.service

import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.plugin.PluginNetworkAuthHelper
import com.melrorio.xime.speech.caption.CaptionSpeechSession
import com.melrorio.xime.ui.caption.CaptionController
import com.melrorio.xime.ui.caption.StartSession
import io.github.rosemoe.sora.widget.component.EditorAutoCompletion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melrorio.xime.util.editText

/**
 * classId picks the branch and the cast of target; epoch is the value each branch checks against.
 */
class ImeBackgroundTask(
    private val target: Any,
    private val epoch: Long,
    private val classId: Int,
) : Runnable {
    override fun run() {
    when (classId) {
        0 -> {
            val router = target as ImeKeyRouter
            val observedEpoch = epoch
            val service = router.service
            // Runs only while the epoch it was posted for is still accepted.
            if (service.inputReadiness.accepts(observedEpoch)) {
                val scope = service.serviceScope
                val uiState = service.uiState
                val targetPluginId = uiState.value.toolPanelPluginId
                // "PASSIVE" does nothing, "EDITING" submits the edit, "LIVE" reruns the live bar,
                // and any other value starts a new generation.
                when (uiState.value.toolPanelDisplay) {
                    "PASSIVE" -> {}
                    "EDITING" -> {
                        val editPluginId = uiState.value.toolPanelPluginId
                        // Editor text wins; the prefill text is used when there is no editor.
                        val passiveSourceText = editText?.text?.toString()
                            ?: uiState.value.toolPanelPrefillText
                        val requestEpoch = uiState.value.toolPanelRequestEpoch
                        // The panel switches to a loading passive view before the IO job starts.
                        uiState.value = uiState.value.copy(
                            toolPanelEditPrimaryLabel = "发送",
                            toolPanelEditing = false,
                            toolPanelLoading = true,
                            toolPanelDisplay = "PASSIVE",
                        )
                        service.keyboardViewModel.showOverlay(OverlayRoute.ToolPanel)
                        scope.launch(Dispatchers.IO) {
                            PluginGenerateHelper.finishToolPanelEdit(editPluginId, passiveSourceText, service, requestEpoch)
                        }
                    }

                    "LIVE" -> service.liveToolBar.let { bar ->
                        if (!bar.isOpen()) return@let
                        // Source is refreshed even for blank text, but blank text starts no run.
                        val text = editText?.text?.toString() ?: bar.source
                        bar.source = text
                        if (text.isBlank()) return@let
                        // If the same text is done and no run is active, the bar only settles.
                        // Otherwise the current run is cancelled and restarted.
                        if (bar.doneFor == text && bar.runJob?.isActive != true) {
                            bar.settle()
                        } else {
                            bar.cancel()
                            bar.run(
                                text,
                                true,
                                bar.seq,
                            )
                        }
                    }

                    else -> {
                        // Generation starts only once the plugin's network access is authorized.
                        if (PluginNetworkAuthHelper.ensureAuthorized(service, targetPluginId)) {
                            val sourceText = editText?.text?.toString() ?: ""
                            val requestEpoch = uiState.value.toolPanelRequestEpoch
                            val targetEpoch = System.currentTimeMillis()
                            // The previous poll job is cancelled so only one generation runs.
                            service.toolPanelPollJob?.cancel()
                            service.toolPanelPollJob = scope.launch(Dispatchers.IO) {
                                PluginGenerateHelper.triggerToolPanelGenerate(targetPluginId, sourceText, service, requestEpoch, targetEpoch)
                            }
                        }
                    }
                }
            }
        }

        1 -> {
            val session = target as CaptionSpeechSession
            val observedEpoch = epoch
            if (!session.abandoned.get()) {
                val tracker = session.tracker
                val resolved = synchronized(tracker) {
                    tracker.resolve(Long.MAX_VALUE, observedEpoch)
                }
                if (resolved.isNotEmpty()) session.publish(resolved)
            }
            // The final for this epoch is removed under the join lock, so it is delivered at most
            // once, even after abandon.
            synchronized(session.join) { session.finals.remove(observedEpoch) }
                ?.let { session.listener.onSegment(observedEpoch, it.text, it.startMs, it.endMs, it.boundary, true, it.event) }
        }

        2 -> StartSession(target as CaptionController, epoch).run()

        else -> {
            val observedEpoch = epoch
            val request = target as EditorAutoCompletion
            // The window shows only when the last show is newer than the last hide and this task
            // matches the latest request time.
            if (request.requestHide < request.requestShow && request.requestTime == observedEpoch) {
                if (!request.window.isShowing) request.applyWindowAttributes(
                    true
                )
            }
        }
    }
}
}
