package com.melrorio.xime.viewmodel

import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.settings.SchemaSwitch
import com.melrorio.xime.speech.RecognitionState

/**
 * Everything the keyboard view draws from: built by the input method service from its
 * InputUIState and the window geometry, in this positional order.
 */
data class KeyboardUiState(
    val rejectedCommitText: String? = null,
    val isAsciiMode: Boolean = false,
    val schemaName: String = "",
    val currentSchemaId: String = "",
    val schemas: List<SchemaInfo> = emptyList(),
    val schemaSwitches: List<SchemaSwitch> = emptyList(),
    val enterKeyText: String = "",
    val isDarkTheme: Boolean = false,
    val darkMode: Int = 0,
    val themeId: String = "",
    val handwritingExpanded: Boolean = false,
    val keyboardWidthDp: Int = 0,
    val keyboardHeightDp: Int = 0,
    val preeditStripDp: Int = 0,
    val isHandwritingMode: Boolean = false,
    val handwritingNormalHeightDp: Int = 0,
    val floatingScreenHeightDp: Int = 0,
    val keyboardOpacity: Float = 1f,
    val isDeploying: Boolean = false,
    val deploymentMessage: String = "",
    val clipboardItems: List<ClipboardItem> = emptyList(),
    val quickSendItems: List<ClipboardItem> = emptyList(),
    val recentClipboardItems: List<ClipboardItem> = emptyList(),
    val isVoiceMode: Boolean = false,
    val voiceSticky: Boolean = false,
    val voiceBottomActive: Boolean = true,
    val voiceLeftActive: Boolean = true,
    val voiceRightActive: Boolean = true,
    val voicePluginName: String? = null,
    val voiceNotice: String? = null,
    val schemePreparing: Boolean = false,
    val voiceRecognitionState: RecognitionState = RecognitionState.IDLE,
    val voiceRecognizedText: String = "",
    val isSttEnabled: Boolean = false,
    val toolbarButtons: List<String> = emptyList(),
    val menuButtons: List<String> = emptyList(),
    val toolbarPluginButtons: List<ToolbarButtonItem.Plugin> = emptyList(),
    val isCalculatorMode: Boolean = false,
    val inputSessionId: Long = 0L,
    val isAddressField: Boolean = false,
    val isFloatingMode: Boolean = false,
    val clipboardImagesExpanded: Boolean = false,
    val floatingOffsetX: Int = 0,
    val floatingOffsetY: Int = 0,
    val floatingRotation: Float = 0f,
    val floatingMinOffsetY: Int = 0,
    val keyboardBottomPaddingDp: Int = 0,
    val resizePreviewWidthDp: Int = 0,
    val floatingWidthDp: Int = 0,
    val fixedWidthDp: Int = 0,
    val handwritingControlsWidthDp: Int = 0,
    val fixedOffsetX: Int = 0,
    val t9ResetSignal: Long = 0L,
    val swipeCancelEpoch: Long = 0L,
    val t9RightCandidateSelectedCount: Long = 0L,
    val t9SelectedCandidatePinyin: String? = null,
    val showQuickSendForm: Boolean = false,
    val ocrDraft: String? = null,
    val quickSendFormFocused: Boolean = false,
    val quickSendEditingItemId: Long? = null,
    val quickSendEditingItemText: String = "",
    val quickSendEditingItemCode: String = "",
    val toolPanelVisible: Boolean = false,
    val toolPanelInputFocused: Boolean = false,
    val clipboardSearchVisible: Boolean = false,
    val clipboardSearchInline: Boolean = false,
    val handwritingFullscreen: Boolean = false,
    val clipboardSearchFocused: Boolean = false,
    val clipboardSearchResultsHeight: Int = 0,
    val toolPanelPluginId: String = "",
    val toolPanelTitle: String = "",
    val toolPanelPrefillText: String = "",
    val toolPanelItems: List<PluginResultItem> = emptyList(),
    val toolPanelLoading: Boolean = false,
    val toolPanelRequestEpoch: Long = 0L,
    val toolPanelDisplay: String = "",
    val toolPanelUiNodes: List<UiNode>? = null,
    val toolPanelDownloadProgress: Float? = null,
    val clipboardSyncEnabled: Boolean = false,
) {
    /** The live input profile of the current schema. */
    val inputProfile: InputProfile get() = InputProfiles.current(currentSchemaId)

    /** The controls of the expanded handwriting panel sit at the fixed keyboard's offset. */
    val handwritingControlsOffsetX: Int get() = fixedOffsetX
}
