package com.melrorio.xime.service

import android.widget.EditText
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin
import com.melrorio.xime.plugin.core.api.ToolResult
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import com.melrorio.xime.plugin.PluginNetworkAuthHelper
import com.melrorio.xime.util.editText

internal suspend fun openToolPanel(
    service: XimeInputMethodService,
    epoch: Long,
    contextText: String,
    pluginId: String,
    result: ToolResult,
    startAction: String?
) {
    // An unknown plugin, a non-ToolPlugin or a thrown error all give null, and the panel is left
    // unchanged.
    val pluginState = runCatching {
        (ExtensionManager.getPluginById(pluginId) as? ToolPlugin)
            ?.getPanelState(contextText)
    }.getOrNull()
    if (pluginState != null) {
        // The UI state and the EditText are updated on the main thread.
        withContext(Dispatchers.Main) {
            applyToolPanelState(service, epoch, contextText, pluginState, result, startAction)
        }
    }
}

/**
 * Opens the panel of tool plugin [pluginId] over the keys, its field holding [text]; [startAction]
 * runs once the plugin has answered. A plugin that is no tool opens nothing.
 */
fun XimeInputMethodService.openToolPanel(pluginId: String, text: String?, startAction: String?) {
    if (ExtensionManager.getPluginById(pluginId) !is ToolPlugin) return
    val info = ExtensionManager.getAllInstalledPlugins().firstOrNull { it.id == pluginId }
    val display = info?.capabilities?.tool?.display ?: ToolResult.DIRECT
    val contextText = text.orEmpty()
    val epoch = uiState.value.toolPanelRequestEpoch + 1
    toolPanelPollJob?.cancel()
    uiState.value = uiState.value.copy(
        toolPanelVisible = true,
        toolPanelPluginId = pluginId,
        toolPanelTitle = info?.name ?: pluginId,
        toolPanelPrefillText = contextText,
        toolPanelItems = emptyList(),
        toolPanelUiNodes = null,
        toolPanelLoading = true,
        toolPanelGenerating = false,
        toolPanelRequestEpoch = epoch,
        toolPanelDisplay = display.name,
        // The panel's field takes the keys while it shows.
        toolPanelInputFocused = true,
    )
    toolPanelAdmission = inputReadiness.ticket()
    keyboardViewModel.showOverlay(OverlayRoute.ToolPanel)
    if (display == ToolResult.LIVE) liveToolBar.watchModelDownloads(serviceScope, Ref.ObjectRef())
    serviceScope.launch(Dispatchers.IO) {
        openToolPanel(this@openToolPanel, epoch, contextText, pluginId, display, startAction)
    }
}

/**
 * The modes a tool plugin offers on its toolbar button's press menu (its options for "mode", as
 * its panel's "mode:<name>" actions take them); none for another plugin or a failing one.
 */
fun XimeInputMethodService.toolPanelQuickOptions(pluginId: String): List<String> =
    runCatching { (ExtensionManager.getPluginById(pluginId) as? ToolPlugin)?.getOptions("mode") }.getOrNull().orEmpty()

/**
 * An action of the open tool panel: "generate" runs the plugin on the panel's text and shows what
 * it makes as it comes; any other action goes to the plugin, and the panel shows its new state.
 */
fun XimeInputMethodService.dispatchToolPanelAction(action: String) {
    val state = uiState.value
    if (!state.toolPanelVisible) return
    val pluginId = state.toolPanelPluginId
    val epoch = state.toolPanelRequestEpoch
    val text = com.melrorio.xime.util.editText?.text?.toString() ?: state.toolPanelPrefillText
    if (action == "generate") {
        toolPanelGenerationId = epoch
        toolPanelPollJob?.cancel()
        toolPanelPollJob = serviceScope.launch(Dispatchers.IO) {
            triggerToolPanelGenerate(pluginId, text, epoch, System.currentTimeMillis())
        }
    } else {
        serviceScope.launch(Dispatchers.IO) {
            (ExtensionManager.getPluginById(pluginId) as? ToolPlugin)?.onPanelAction(action) ?: return@launch
            // The plugin runs the action in the background: the panel follows its state until it has done loading.
            while (true) {
                openToolPanel(this@dispatchToolPanelAction, epoch, text, pluginId, ToolResult.PASSIVE, null)
                if (uiState.value.let { !it.toolPanelVisible || it.toolPanelRequestEpoch != epoch || !it.toolPanelLoading }) break
                delay(200)
            }
        }
    }
}

/** Puts a result of the tool panel into the editor, and closes the panel. */
fun XimeInputMethodService.commitToolPanelItem(text: String) {
    closeToolPanel()
    commitText(text)
}

/** Closes the tool panel; results still on their way for it are dropped. */
fun XimeInputMethodService.closeToolPanel() {
    liveToolBar.close()
    toolPanelPollJob?.cancel()
    toolPanelPollJob = null
    val state = uiState.value
    uiState.value = state.copy(
        toolPanelVisible = false,
        toolPanelItems = emptyList(),
        toolPanelLoading = false,
        toolPanelGenerating = false,
        toolPanelRequestEpoch = state.toolPanelRequestEpoch + 1,
    )
    if ((keyboardViewModel.page.value as? KeyboardPage.Overlay)?.route == OverlayRoute.ToolPanel) keyboardViewModel.closeOverlay()
}

/** The tool panel's field while the panel shows it. */
val XimeInputMethodService.toolPanelInputView: EditText?
    get() = com.melrorio.xime.util.editText

/** The live toolbar's field takes the keys ([focused]) or gives them back to the editor. */
fun XimeInputMethodService.setLiveBarFocus(focused: Boolean) {
    if (uiState.value.toolPanelInputFocused != focused) uiState.value = uiState.value.copy(toolPanelInputFocused = focused)
}

/** The loaded tool plugin that translates offline, which the clipboard's translate opens; null when none is. */
fun XimeInputMethodService.clipboardTranslatePluginId(): String? =
    ExtensionManager.getAllInstalledPlugins().firstOrNull {
        it.capabilities?.offlineTranslate == true && ExtensionManager.getPluginById(it.id) is ToolPlugin
    }?.id

/** Whether the keys type into the tool panel's field (while it has them) rather than the editor. */
val XimeInputMethodService.typesInToolPanelField: Boolean
    get() = uiState.value.let { it.toolPanelVisible && it.toolPanelInputFocused } && toolPanelInputView != null

/** [text] typed into the tool panel's field, over its selection. */
internal fun XimeInputMethodService.typeInToolPanelField(text: String) {
    val field = toolPanelInputView ?: return
    val start = minOf(field.selectionStart, field.selectionEnd).coerceAtLeast(0)
    field.text.replace(start, maxOf(field.selectionStart, field.selectionEnd).coerceAtLeast(start), text)
}

/** The delete key in the tool panel's field: its selection, or the character (a surrogate pair whole) before the cursor. */
internal fun ImeKeyRouter.deleteInToolPanelField() {
    val field = service.toolPanelInputView ?: return
    val end = maxOf(field.selectionStart, field.selectionEnd)
    var start = minOf(field.selectionStart, field.selectionEnd)
    if (end <= 0) return
    if (start == end) start = end - if (end >= 2 && Character.isSurrogatePair(field.text[end - 2], field.text[end - 1])) 2 else 1
    field.text.delete(start, end)
}

/**
 * Enter on the keyboard over the tool panel, for the input admitted by [observedEpoch]: the panel's
 * field is sent as its display asks.
 */
internal fun ImeKeyRouter.runToolPanelEnter(observedEpoch: Long) {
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
                    service.applyToolPanelInput(editPluginId, passiveSourceText, requestEpoch)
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
                        triggerToolPanelGenerate(service, targetPluginId, sourceText, requestEpoch, targetEpoch)
                    }
                }
            }
        }
    }
}
