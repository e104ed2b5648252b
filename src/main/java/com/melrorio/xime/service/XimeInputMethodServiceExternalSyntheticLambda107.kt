package com.melrorio.xime.service

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.LocalSplitKeyboardGap
import com.melrorio.xime.ui.keyboard.ProtectedKeyboardSize
import com.melrorio.xime.viewmodel.KeyboardUiState
import kotlin.ranges.IntRange

/**
 * Holds the values captured for one keyboard composition and renders it each time it is invoked as
 * a (Composer, Int) function.
 */
class `XimeInputMethodService$$ExternalSyntheticLambda107`(
    val `f$0`: XimeInputMethodService,
    val `f$1`: InputUIState,
    val `f$2`: Boolean,
    val `f$3`: Int,
    val `f$4`: Boolean,
    val `f$5`: Boolean,
    val `f$6`: Boolean,
    val `f$7`: Int,
    val `f$8`: Boolean,
    val `f$9`: Int,
    val `f$10`: Int,
    val `f$11`: ProtectedKeyboardSize,
    val `f$12`: Int,
    val `f$13`: Boolean,
    val `f$14`: Int,
    val `f$15`: Int,
    val `f$16`: Int,
    val `f$17`: Int,
    val `f$18`: Int,
    val `f$19`: Boolean,
    val `f$20`: Int,
    val `f$21`: ComposeView,
    val `f$22`: Boolean,
    val `f$23`: Int,
    val `f$24`: KeyboardCallbacks,
    val `f$25`: ProtectedKeyboardSize,
    val `f$26`: Int,
    val `f$27`: Float,
    val `f$28`: MutableState<KeyboardPanelState?>,
    val `f$29`: Density,
    val `f$30`: IntRange
) : (Composer, Int) -> Unit {

    // Keyboard content: builds the keyboard UI state and provides the split gap to the keyboard.
    val content: @Composable () -> Unit = {
        val service = `f$0`
        val state = `f$1`
        val calculatorEngine = service.calculatorEngine

        // Rebuilt only when one of the inputs changes.
        val keyboardUiState = remember(
            state, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`,
            `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`,
            service.clipboardItemsState.value,
            service.quickSendItemsState.value,
            service.recentClipboardItemsState.value,
            calculatorEngine.isActive()
        ) {
            // Any input used here must also be in the key list above to cause a rebuild on change.
            // f$14 through f$20 are keys as well.
            // Derived sizes: f$14 minus f$10, so 400 and 20 give 380. f$16 minus
            // f$17 plus f$15, so 300, 40 and 10 give 270. Floating mode counts only when f$8 is
            // false, and rotation is 0 whenever it doesn't count. When f$8 is true, f$9 and f$10
            // replace the fixed width, f$11's width and f$11's offset. In ASCII mode a fixed label
            // replaces the schema name.
            KeyboardUiState(
                state.rejectedCommitText,
                state.isAsciiMode,
                if (state.isAsciiMode) "\u82f1\u6587" else state.schemaName,
                state.currentSchemaId,
                state.schemas,
                state.schemaSwitches,
                state.enterKeyText,
                `f$2`,
                state.darkMode,
                state.themeId,
                `f$8`,
                `f$11`.width,
                `f$14` - `f$10`,
                `f$18`,
                `f$19`,
                `f$3`,
                `f$16` - `f$17` + `f$15`,
                state.keyboardOpacity,
                state.isDeploying,
                state.deploymentMessage,
                service.clipboardItemsState.value,
                service.quickSendItemsState.value,
                service.recentClipboardItemsState.value,
                state.isVoiceMode,
                state.voiceSticky,
                state.voiceButtonState.bottomActive,
                state.voiceButtonState.leftActive,
                state.voiceButtonState.rightActive,
                state.voicePluginName,
                state.voiceNotice,
                state.schemePreparing,
                state.voiceRecognitionState,
                state.voiceRecognizedText,
                state.isSttEnabled,
                state.toolbarButtons,
                state.menuButtons,
                state.toolbarPluginButtons,
                calculatorEngine.isActive(),
                state.inputSessionId,
                state.isAddressField,
                state.isFloatingMode && !`f$8`,
                `f$13`,
                state.floatingOffsetX,
                state.floatingOffsetY,
                if (state.isFloatingMode && !`f$8`) state.floatingRotation else 0.0f,
                `f$12`,
                `f$20`,
                state.resizePreviewWidthDp,
                state.floatingWidthDp,
                if (`f$8`) `f$9` else state.fixedWidthDp,
                if (`f$8`) `f$9` else `f$11`.width,
                if (`f$8`) `f$10` else `f$11`.offsetX,
                state.t9ResetSignal,
                state.swipeCancelEpoch,
                state.t9RightCandidateSelectedCount,
                state.t9SelectedCandidatePinyin,
                state.showQuickSendForm,
                state.ocrDraft,
                state.quickSendFormFocused,
                state.quickSendEditingItemId,
                state.quickSendEditingItemText,
                state.quickSendEditingItemCode,
                state.toolPanelVisible,
                state.toolPanelInputFocused,
                state.clipboardSearchVisible,
                `f$4`,
                `f$5`,
                `f$6`,
                `f$7`,
                state.toolPanelPluginId,
                state.toolPanelTitle,
                state.toolPanelPrefillText,
                state.toolPanelItems,
                state.toolPanelLoading,
                state.toolPanelRequestEpoch,
                state.toolPanelDisplay,
                state.toolPanelUiNodes,
                state.toolPanelDownloadProgress,
                state.clipboardSyncEnabled
            )
        }
        val view = LocalView.current
        val callbacks = `f$24`
        // Resize overlay content, only while the resize mode is shown.
        val resizeContent = if (state.showKeyboardResize) {
            // Remembered, so recompositions with the same inputs keep one overlay.
            val overlay = remember(
                state, service, `f$21`, `f$22`, `f$15`, `f$16`, `f$17`, `f$3`, `f$20`, `f$23`, `f$12`,
                callbacks, `f$25`, view
            ) {
                KeyboardResizeOverlayContent(
                    state, service, `f$21`, `f$22`, `f$15`, `f$16`, `f$17`, `f$3`, `f$20`, `f$23`, `f$12`,
                    callbacks, `f$25`, view
                )
            }
            val content: @Composable () -> Unit = { overlay.Content() }
            content
        } else {
            // With resize hidden, the keyboard content gets no resize overlay.
            null
        }
        CompositionLocalProvider(LocalSplitKeyboardGap provides service.splitKeyboardGap) {
            XimeKeyboardContent(
                service, keyboardUiState, state, `f$8`, `f$26`, `f$27`, callbacks, resizeContent ?: {}, `f$28`,
                `f$16`, `f$15`, `f$29`, view, `f$17`, `f$30`
            )()
        }
    }

    /**
     * The changed flags from the caller are passed on unchanged, so skipping decisions stay with
     * the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // A composable lambda runs as a (Composer, Int) function.
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }
}
