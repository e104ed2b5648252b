package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.clipboard.ClipboardImage
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.plugin.core.api.PluginResultItem
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import kotlin.coroutines.CoroutineContext

/**
 * Everything the keyboard UI hands back to the input method service. The service builds one per
 * input view; the keyboard composables read the members they need. A null member means the
 * service offers no such action, and the UI hides or skips it.
 *
 * The preedit handlers (onDismissPreeditEditor, onPreeditKeyInput, onSentenceHorizontalDelete,
 * onPreeditCursorMove) are installed and cleared by the keyboard itself while an editor is open.
 */
class KeyboardCallbacks(
    // Keys
    @JvmField val onKeyPress: (String, Boolean) -> Unit = { _, _ -> },
    @JvmField val onKeyPressDown: ((String) -> Unit)? = null,
    @JvmField val onKeyRelease: ((String) -> Unit)? = null,
    @JvmField val onCommitText: ((String) -> Unit)? = null,
    @JvmField val onCommitExactText: ((String) -> Unit)? = null,
    @JvmField val commitText: (String, (String) -> Unit) -> Unit = { text, onKeyAction -> onKeyAction(text) },
    @JvmField val onCommitTypedBeforeModeChange: (() -> Unit)? = null,
    @JvmField val onHideKeyboard: () -> Unit = {},
    @JvmField val onCursorMove: ((Int) -> Unit)? = null,
    @JvmField val onCursorMoveVertical: ((Int) -> Unit)? = null,
    @JvmField val startDeleteDrag: () -> DeleteDragSession? = { null },
    @JvmField val isDeleteDragging: () -> Boolean = { false },
    @JvmField val onKeyboardLayoutChanged: (KeyboardPage, KeyboardLayoutState) -> Unit = { _, _ -> },
    @JvmField val onJapaneseKanaAction: ((JapaneseKanaAction) -> Unit)? = null,
    @JvmField val onLetterNeighbors: ((String, String) -> Unit)? = null,
    @JvmField val inputAdmissionTicket: (() -> Any?)? = null,
    @JvmField val captureInputContext: () -> CoroutineContext? = { null },

    // Candidates and associations
    @JvmField val onCandidateSelect: (Int) -> Unit = {},
    @JvmField val onCandidateLongPress: (Int) -> Unit = {},
    @JvmField val onAssociationSelect: ((Int) -> Unit)? = null,
    @JvmField val onClearAssociation: (() -> Unit)? = null,
    @JvmField val onCandidateFocus: (CandidateState, Int) -> Unit = { _, _ -> },
    @JvmField val onNextCandidate: (CandidateState) -> Unit = {},
    @JvmField val onPreviousCandidate: (CandidateState) -> Unit = {},
    @JvmField val onGlobalCandidateSelect: ((Int) -> Unit)? = null,
    @JvmField val onGlobalCandidateDelete: ((Int) -> Unit)? = null,
    @JvmField val onRequestExpandedCandidates: (() -> Unit)? = null,
    @JvmField val onSingleCharFilterOn: (() -> Unit)? = null,
    @JvmField val isCandidateSnapshotCurrent: (CandidateState) -> Boolean = { true },
    @JvmField val candidatePinPlaces: (String) -> List<Int>? = { null },
    @JvmField val candidatePinState: (String) -> Boolean? = { null },
    @JvmField val onCandidatePin: ((String, Boolean) -> Unit)? = null,
    @JvmField val onCandidatePinAt: ((String, Int) -> Unit)? = null,
    @JvmField val onDragToCandidate: () -> Unit = {},

    // T9
    @JvmField val onT9Digit: (T9InputController, String) -> Unit = { _, _ -> },
    @JvmField val onT9Letter: (T9InputController, String, (String) -> Unit) -> Unit = { _, _, _ -> },
    @JvmField val onT9Syllable: (T9InputController, String, (String) -> Unit) -> Unit = { _, _, _ -> },
    @JvmField val onT9CompositionCleared: (() -> Unit)? = null,
    @JvmField val onT9RefreshAfterPreeditEdit: (() -> Unit)? = null,
    @JvmField val onT9RunLiteralInput: ((suspend () -> Unit) -> Unit)? = null,
    @JvmField val onT9UnconsumedDelete: (() -> Unit)? = null,
    @JvmField val t9GlideComposition: () -> String? = { null },
    @JvmField val t9LeftContext: () -> String? = { null },

    // Preedit editing and sentence editing
    @JvmField var onDismissPreeditEditor: (() -> Unit)? = null,
    @JvmField var onPreeditKeyInput: ((String) -> Boolean)? = null,
    @JvmField var onSentenceHorizontalDelete: ((Int) -> Unit)? = null,
    @JvmField var onPreeditCursorMove: ((String) -> Boolean)? = null,
    @JvmField val onNavigatePage: ((Boolean) -> Unit)? = null,
    @JvmField val onUpdateCursor: ((String, Int) -> RimeProcessResult?)? = null,
    @JvmField val onOpenPreeditEditor: (((PinyinEditSession?) -> Unit) -> Unit)? = null,
    @JvmField val onLivePreeditEdit: ((PinyinEditSession, String?, Int?, String?, (PinyinEditSession?) -> Unit) -> Unit)? = null,
    @JvmField val onReadPinyinSyllableChoices: ((Long, (PinyinSyllableChoices) -> Unit) -> Unit)? = null,
    @JvmField val onSelectPinyinSyllable: ((PinyinSyllableChoices, Int, (PinyinSyllableChoices?) -> Unit) -> Unit)? = null,
    @JvmField val onUndoPinyinSyllable: ((PinyinSyllableChoices, () -> Unit, (PinyinSyllableChoices?) -> Unit) -> Unit)? = null,
    @JvmField val onOpenSentenceEdit: ((Int, Int, Long, (SentenceEditSession?) -> Unit) -> Unit)? = null,
    @JvmField val onApplySentenceEdit: ((SentenceEditSession, List<RimeEngine.SentenceEditCandidate>, Boolean, (Boolean) -> Unit) -> Unit)? = null,
    @JvmField val onSentencePreview: ((SentenceEditSession, String) -> Unit)? = null,
    @JvmField val onEndSentencePreview: ((SentenceEditSession) -> Unit)? = null,
    @JvmField val onSentenceDragPreview: ((SentenceEditSession?) -> Unit)? = null,
    @JvmField val onSentenceCandidates: ((SentenceEditSession, String, List<PinyinSyllableOption>, String, (List<RimeEngine.SentenceEditCandidate>) -> Unit) -> Unit)? = null,
    @JvmField val sentenceWords: (String?) -> List<String>? = { null },
    @JvmField val onReselectSentenceWord: ((List<String>, Int) -> Unit)? = null,
    @JvmField val onReselectSentenceRange: ((Int, Int) -> Unit)? = null,

    // Glide typing
    @JvmField val onGlideWord: ((List<String>, Long?) -> Unit)? = null,
    @JvmField val onGlideEnglishWords: ((List<String>, (String) -> String) -> Unit)? = null,
    @JvmField val onGlidePreviewCode: ((String, Long, Int) -> Unit)? = null,
    @JvmField val onGlideEnglishPreview: ((GlideEnglishPreview, Long) -> Unit)? = null,
    @JvmField val onGlidePreviewFinish: ((Long, Boolean) -> Unit)? = null,
    @JvmField val holdGlidePreview: (() -> Long?)? = null,
    @JvmField val onEndGlidePreview: (() -> Unit)? = null,
    @JvmField val glidePreviewer: (() -> Any?)? = null,

    // Voice
    @JvmField val onVoiceHoldStart: (Boolean) -> Unit = {},
    @JvmField val onVoiceHoldEnd: (() -> Unit)? = null,
    @JvmField val onVoiceHoldCancel: (() -> Unit)? = null,
    @JvmField val onVoiceModeChange: ((Boolean) -> Unit)? = null,
    @JvmField val onVoiceStickyToggle: (() -> Unit)? = null,
    @JvmField val onHandwritingExpand: (() -> Unit)? = null,

    // Schemas, toolbar and menu
    @JvmField val onSwitchSchema: ((String) -> Unit)? = null,
    @JvmField val onSwitchSchemaForLayout: ((String) -> Unit)? = null,
    @JvmField val onSchemaChanged: (() -> Unit)? = null,
    @JvmField val onSchemaSwitchToggle: ((String) -> Unit)? = null,
    @JvmField val onToolbarAction: ((String) -> Unit)? = null,
    @JvmField val onToolbarEditingAction: ((String) -> Unit)? = null,
    @JvmField val onPluginButton: ((ToolbarButtonItem.Plugin, KeyboardPage) -> Unit)? = null,
    @JvmField val onUpdateQuickActions: ((QuickActionLayout) -> Unit)? = null,
    @JvmField val onUpdateToolbarButtons: ((List<ToolbarButton>) -> Unit)? = null,
    @JvmField val onShowAbout: () -> Unit = {},
    @JvmField val onShowSettingsEntry: (String) -> Unit = {},

    // Tool panel, quick send and OCR
    @JvmField val onToolPanelAction: ((String) -> Unit)? = null,
    @JvmField val onToolPanelItemClick: ((PluginResultItem) -> Unit)? = null,
    @JvmField val onToolPanelTextChange: ((String) -> Unit)? = null,
    @JvmField val onToolPanelFocusChange: ((Boolean) -> Unit)? = null,
    @JvmField val onToolPanelQuickOptions: ((ToolbarButtonItem.Plugin) -> List<String>)? = null,
    @JvmField val onToolPanelQuickSelect: ((ToolbarButtonItem.Plugin, String) -> Unit)? = null,
    @JvmField val onToolPanelClose: (() -> Unit)? = null,
    @JvmField val onQuickSendFormFocusChange: ((Boolean) -> Unit)? = null,
    @JvmField val onQuickSendCodeFocusChange: ((Boolean) -> Unit)? = null,
    @JvmField val onShowQuickSendForm: ((ClipboardItem?) -> Unit)? = null,
    @JvmField val onHideQuickSendForm: (() -> Unit)? = null,
    @JvmField val onQuickSendTextChange: ((String) -> Unit)? = null,
    @JvmField val onQuickSendSave: (((String?) -> Unit) -> Unit)? = null,
    @JvmField val onQuickSendSend: ((String) -> Unit)? = null,
    @JvmField val onReviewOcrText: ((String) -> Unit)? = null,

    // Clipboard and emoji
    @JvmField val onClipboardCommit: (ClipboardItem) -> Unit = {},
    @JvmField val onClipboardDelete: (ClipboardItem) -> Unit = {},
    @JvmField val onClipboardSelect: ((String) -> Unit)? = null,
    @JvmField val onClipboardRecordCommitted: (() -> Unit)? = null,
    @JvmField val onClipboardImageSelect: ((ClipboardImage) -> Unit)? = null,
    @JvmField val onClipboardImageShare: ((ClipboardImage) -> Unit)? = null,
    @JvmField val onClipboardImageSystemPaste: ((ClipboardImage) -> Unit)? = null,
    @JvmField val onClipboardPullRemote: (() -> Unit)? = null,
    @JvmField val onClipboardSearchOpen: (() -> Unit)? = null,
    @JvmField val onClipboardSearchSelect: ((String) -> Unit)? = null,
    @JvmField val onClipboardSearchImageSelect: ((ClipboardImage) -> Unit)? = null,
    @JvmField val onClipboardTranslate: ((String) -> Unit)? = null,
    @JvmField val clipboardTranslateAvailable: () -> Boolean = { false },
    @JvmField val onExpandClipboardImages: (() -> Unit)? = null,
    @JvmField val onCollapseClipboardImages: (() -> Unit)? = null,
    @JvmField val onDismissClipboardPreview: (() -> Unit)? = null,
    @JvmField val onCommitImage: ((String) -> Unit)? = null,
    @JvmField val onDeleteKaomoji: ((String) -> Unit)? = null,

    // Floating keyboard and resizing
    @JvmField val onFloatingModeChange: ((Boolean) -> Unit)? = null,
    @JvmField val onFloatingKeyboardMove: (Float, Float) -> Unit = { _, _ -> },
    @JvmField val onFloatingKeyboardMoveStart: () -> Unit = {},
    @JvmField val onFloatingKeyboardMoveEnd: () -> Unit = {},
    @JvmField val onFloatingKeyboardResize: ((Float, Float, Float, Float) -> Unit)? = null,
    @JvmField val onFloatingKeyboardRotate: ((Float) -> Unit)? = null,
    /** The docked keyboard pulled off by its handle, moved by (across, up) px: it floats there. */
    @JvmField val onKeyboardUndock: ((Float, Float) -> Unit)? = null,
    @JvmField val onKeyboardResize: ((Float, Float) -> Unit)? = null,
    @JvmField val onRepositionMove: (Float, Float) -> Unit = { _, _ -> },
    @JvmField val onPreviewClose: () -> Unit = {},
)
