package com.melrorio.xime.service

import android.view.inputmethod.InputConnection
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.settings.HardwareKeyboardOptions
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.settings.SchemaSwitch
import com.melrorio.xime.speech.RecognitionState

/**
 * The input method service's view of one input session: the schema and mode, the keyboard window
 * geometry, the voice, tool panel, quick send and clipboard search states. The service publishes
 * it through [XimeInputMethodService.uiState]; the keyboard turns it into a KeyboardUiState.
 */
data class InputUIState(
    val inputSessionId: Long = 0L,
    val inputSessionReady: Boolean = false,
    val isInitializing: Boolean = true,
    val currentSchemaId: String = "",
    val schemaName: String = "",
    val isAsciiMode: Boolean = false,
    val schemas: List<SchemaInfo> = emptyList(),
    val allSchemas: List<SchemaInfo> = emptyList(),
    val enabledSchemas: List<String> = emptyList(),
    val schemaSwitches: List<SchemaSwitch> = emptyList(),
    val inputModeOrder: List<String> = emptyList(),
    val rejectedCommitText: String? = null,
    val toastMessage: String? = null,
    val enterKeyText: String = "",
    val hasCustomEnterAction: Boolean = false,
    val isEnterActionNext: Boolean = false,
    val rightActionLabel: String? = null,
    val darkMode: Int = 0,
    val themeId: String = "",
    val keyboardOpacity: Float = 1f,
    val isDeploying: Boolean = false,
    val deploymentMessage: String = "",
    val schemePreparing: Boolean = false,
    val isAddressField: Boolean = false,
    // Voice input.
    val isVoiceMode: Boolean = false,
    val voiceSticky: Boolean = false,
    val voiceCollapsed: Boolean = false,
    val voiceButtonState: VoiceButtonState = VoiceButtonState(0),
    val voicePluginName: String? = null,
    val voiceNotice: String? = null,
    val voiceRecognitionState: RecognitionState = RecognitionState.IDLE,
    val voiceRecognizedText: String = "",
    val voicePartialText: String = "",
    val isVoiceProcessing: Boolean = false,
    val isSttEnabled: Boolean = false,
    val voiceKeyboardLanguages: VoiceKeyboardLanguages =
        VoiceKeyboardLanguages(InputLanguage.UNSPECIFIED, InputLanguage.UNSPECIFIED),
    // Toolbar and menu.
    val toolbarButtons: List<String> = emptyList(),
    val menuButtons: List<String> = emptyList(),
    val toolbarPluginButtons: List<ToolbarButtonItem.Plugin> = emptyList(),
    // Window geometry.
    val isCompact: Boolean = false,
    val isFloatingMode: Boolean = false,
    val floatingOffsetX: Int = 0,
    val floatingOffsetY: Int = 0,
    val floatingRotation: Float = 0f,
    val floatingWidthDp: Int = 0,
    val floatingHeightDp: Int = 0,
    val fixedWidthDp: Int = 0,
    val keyboardWidthDp: Int = 0,
    val keyboardHeightDp: Int = 0,
    val keyboardHeightScale: Float = 1f,
    val maxKeyboardWidthDp: Int = 0,
    val keyboardHorizontalOffsetDp: Int = 0,
    val keyboardBottomPaddingDp: Int = 0,
    val splitKeyboardEnabled: Boolean = false,
    val showKeyboardResize: Boolean = false,
    val isResizing: Boolean = false,
    val resizeDragOffset: Int = 0,
    val resizePreviewWidthDp: Int = 0,
    val resizePreviewHeightDp: Int = 0,
    val handwritingExpanded: Boolean = false,
    val handwritingFullscreen: Boolean = false,
    val swipeCancelEpoch: Long = 0L,
    // T9.
    val t9ResetSignal: Long = 0L,
    val t9RightCandidateSelectedCount: Long = 0L,
    val t9SelectedCandidatePinyin: String? = null,
    val t9Preedit: String = "",
    val t9Segments: List<String>? = null,
    val t9ActiveSegment: Int? = null,
    val t9PinyinCandidates: List<String>? = null,
    // Quick send, OCR draft and clipboard search.
    val showQuickSendForm: Boolean = false,
    val ocrDraft: String? = null,
    val quickSendFormFocused: Boolean = false,
    val quickSendEditingItemId: Long? = null,
    val quickSendEditingItemText: String = "",
    val quickSendEditingItemCode: String = "",
    val showClipboardPanel: Boolean = false,
    val clipboardSearchVisible: Boolean = false,
    val clipboardSearchFocused: Boolean = false,
    val clipboardSyncEnabled: Boolean = false,
    val showNotesScreen: Boolean = false,
    /** The hardware keyboard's options (paging keys and the like), as the settings hold them. */
    val hardwareOptions: HardwareKeyboardOptions = HardwareKeyboardOptions(),
    // Tool panel.
    val toolPanelVisible: Boolean = false,
    val toolPanelInputFocused: Boolean = false,
    val toolPanelPluginId: String = "",
    val toolPanelTitle: String = "",
    val toolPanelPrefillText: String = "",
    val toolPanelItems: List<PluginResultItem> = emptyList(),
    val toolPanelLoading: Boolean = false,
    val toolPanelGenerating: Boolean = false,
    val toolPanelEditing: Boolean = false,
    val toolPanelEditPrimaryLabel: String = "",
    val toolPanelRequestEpoch: Long = 0L,
    val toolPanelDisplay: String = "",
    val toolPanelUiNodes: List<UiNode>? = null,
    val toolPanelDownloadProgress: Float? = null,
    // Hardware keyboard.
    val cursorAnchor: HardwareCursorAnchor? = null,
    val editorBounds: HardwareCursorAnchor? = null,
    /** Where typing goes: the app's editor or one of the keyboard's own fields. */
    val inputTarget: InputTarget = InputTarget.EDITOR,
) {
    /** The live input profile of the current schema. */
    val inputProfile: InputProfile get() = InputProfiles.current(currentSchemaId)
}

/** Where the typing of [state] goes. */
internal fun getInputTarget(state: InputUIState): InputTarget = state.inputTarget

/**
 * The connection typing goes through: the keyboard's own field's while one takes the typing, else
 * the app editor's.
 */
internal fun XimeInputMethodService.editorConnection(): InputConnection? {
    val target = getInputTarget(uiState.value)
    if (!target.isInternal) return currentInputConnection
    return target.editText()?.let(schemaController::internalConnectionFor)
}
