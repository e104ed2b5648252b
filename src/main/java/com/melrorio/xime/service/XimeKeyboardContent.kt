/*
 * Builds the argument list for one KeyboardView call from the input method service, the current
 * keyboard and input UI state, and layout values fixed at construction. The composable invoke
 * reads service state on every recomposition. When service.settingsPreviewEditor is true it
 * substitutes preview values: a preview schema id and ASCII flag, a local candidate list, a null
 * transition flag and no inline suggestions. Otherwise it passes live candidate, prediction and
 * suggestion state through. Callbacks given to the view are remembered against the values they
 * capture, so they are rebuilt only when those values change.
 */
package com.melrorio.xime.service

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Density
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardView
import com.melrorio.xime.viewmodel.KeyboardUiState

/**
 * Every constructor value is read-only, so a new dock slot, anchor, height or row range needs a
 * new instance. panelState is the only parameter that is itself mutable state, and it is handed on
 * to service.onFloatingKeyboardMoved rather than written here.
 */
internal class XimeKeyboardContent(
    private val service: XimeInputMethodService,
    private val keyboardUiState: KeyboardUiState,
    private val inputUiState: InputUIState,
    private val isDocked: Boolean,
    private val dockSlot: Int,
    private val layerAlpha: Float,
    private val callbacks: KeyboardCallbacks,
    private val content: @Composable () -> Unit,
    private val panelState: MutableState<KeyboardPanelState?>,
    private val anchorX: Int,
    private val anchorY: Int,
    private val density: Density,
    private val view: View,
    private val keyboardHeightPx: Int,
    private val rowRange: IntRange) {

    // ───────────────────────────── Composable block ─────────────────────────────

    @Composable
    operator fun invoke() {
        val isFloatingMode = inputUiState.isFloatingMode
        val predictionManager = service.predictionManager
        val candidateState = service.candidateState
        // The settings preview shows the current schema when it fits the example's layout,
        // otherwise the first default mode whose profile fits it.
        val fullKeyboardPreviewSchemaId: String? = if (service.settingsPreviewEditor) {
            // Recomputed only when the example, schema or profile changes. The three inputs are
            // copied into locals first, so every branch decides from the same set of values.
            remember(service.settingsExample, keyboardUiState.currentSchemaId, keyboardUiState.inputProfile) {
                val exampleAtStart = service.settingsExample
                val profileAtStart = keyboardUiState.inputProfile
                val schemaAtStart = keyboardUiState.currentSchemaId
                // Examples other than Letters, Keypad and DoublePinyin get no preview schema. The
                // id stays null, hasPreviewSchema is false and uiState is passed on unchanged.
                if (exampleAtStart != KeyboardPanelLaunch.Example.Letters
                    && exampleAtStart != KeyboardPanelLaunch.Example.Keypad
                    && exampleAtStart != KeyboardPanelLaunch.Example.DoublePinyin) {
                    null
                } else if (schemaAtStart.isNotEmpty()
                    && KeyboardPanelLaunch.Example.sampleLayoutMatches(exampleAtStart, profileAtStart)) {
                    schemaAtStart
                } else {
                    // Falls back to the first mode in defaultModeOrder whose current profile
                    // matches the example's layout, and uses that mode id as the schema id. If no
                    // mode matches, the result is null.
                    InputModes.defaultModeOrder.firstOrNull {
                        KeyboardPanelLaunch.Example.sampleLayoutMatches(
                            exampleAtStart,
                            InputProfiles.current(it)
                        )
                    }
                }
            }
        } else {
            null
        }
        val hasPreviewSchema = fullKeyboardPreviewSchemaId != null
        val onPreviewSchemaSelected: ((String) -> Unit)? = if (!service.settingsPreviewEditor) {
            null
        } else {
            // Remembered per service, so recompositions pass the same lambda instance.
            remember(service) {
                { schemaId: String -> service.selectPreviewSchema(schemaId) }
            }
        }
        val keyboardHardwareKeyboardConnected = service.hardwareKeyboardDisplay.connected
        // Without a connected hardware keyboard the candidate the nine-key swipes moved to is highlighted.
        val keyboardHardwareSelectedCandidate = if (service.hardwareKeyboardDisplay.connected) {
            val keyRouter = service.keyRouter
            // The snapshot is built from the current candidates, whether letters are typed
            // directly (ASCII mode or a language that does so) and whether a prediction is
            // pending. selectedIndex then finds the hardware-navigated position inside that
            // snapshot.
            val snapshot = keyRouter.hardwareCandidateSnapshot(
                candidateState.value,
                inputUiState.isAsciiMode || inputUiState.inputProfile.language.typesLettersDirectly,
                predictionManager.hasPendingPrediction
            )
            // Read so that a moved hardware selection recomposes this block.
            keyRouter.hardwareSelectionRevision.intValue
            keyRouter.hardwareNavigation.selectedIndex(snapshot)
        } else {
            // A saved focus counts only while it matches the current candidate state. A focus left
            // over from an older list yields null, so nothing is highlighted.
            service.candidateFocus.value?.takeIf { it.matches(candidateState.value) }?.index
        }
        val showKeyboardResize = inputUiState.showKeyboardResize
        // A dock target is resolved only for a floating keyboard that is neither being resized nor
        // already docked.
        val staticDockTarget = if (isFloatingMode && !showKeyboardResize && !isDocked) {
            service.resolveKeyboardDockTarget(dockSlot, inputUiState)
        } else {
            null
        }
        val keyboardModel = service.keyboardViewModel
        var uiState = keyboardUiState
        if (fullKeyboardPreviewSchemaId != null) {
            // && binds tighter than ||. ASCII mode is on for the "__xime_english" schema, or when
            // the Letters example previews the current schema and the keyboard was already in
            // ASCII mode. If the fallback picked a different schema, the flag turns off.
            uiState = uiState.copy(
                isAsciiMode = fullKeyboardPreviewSchemaId == "__xime_english"
                    || service.settingsExample == KeyboardPanelLaunch.Example.Letters
                    && fullKeyboardPreviewSchemaId == uiState.currentSchemaId
                    && uiState.isAsciiMode,
                currentSchemaId = fullKeyboardPreviewSchemaId
            )
        }
        val keyboardPreviewCandidates: MutableState<CandidateState> = if (!service.settingsPreviewEditor) {
            candidateState
        } else {
            // Keyed only on settingsExample, so switching examples rebuilds the list. Ordinal 1
            // takes service.previewCandidates, ordinal 2 a fixed three-entry list, and any other
            // ordinal an empty state.
            remember(service.settingsExample) {
                mutableStateOf(
                    when (service.settingsExample.ordinal) {
                        1 -> service.previewCandidates
                        2 -> CandidateState(
                            candidates = listOf("\u65e9\u4e0a\u597d", "\u4e0b\u5348\u597d", "\u665a\u4e0a\u597d")
                        )
                        else -> CandidateState()
                    }
                )
            }
        }
        // The preview passes null instead of the live pending-prediction flag.
        val transitionPending = if (service.settingsPreviewEditor) {
            null
        } else {
            predictionManager.hasPendingPrediction
        }
        val glideCandidatePreview = service.glideCandidatePreview
        val rimePreview = service.glideRimePreview
        val glideEnglishPreview = service.glideEnglishPreview
        val voiceAmplitude = service.voiceAmplitudeState
        val voiceSpectrumState = service.voiceSpectrumState
        val suggestions = if (!service.settingsPreviewEditor) {
            // A null inlineSuggestionManager is treated as having no suggestions.
            service.inlineSuggestionManager?.suggestions ?: emptyList()
        } else {
            emptyList()
        }
        // The alpha layer applies only to the docked keyboard when it is not being resized.
        // Floating or resizing keyboards get a plain Modifier.
        val modifier = if (!isFloatingMode && !showKeyboardResize) {
            Modifier.graphicsLayer(
                remember<GraphicsLayerScope.() -> Unit>(layerAlpha, service) {
                    { alpha = layerAlpha }
                }
            )
        } else {
            Modifier
        }
        // Keyed on every captured value, so move reports always go out with the current input
        // state, panel state, dock flag, anchor and density. The x, y, width and height values are
        // forwarded unchanged.
        val customModifierCallback = remember(service, inputUiState, panelState, isDocked, anchorX, anchorY, density) {
            { x: Float, y: Float, width: Float, height: Float ->
                service.onFloatingKeyboardMoved(
                    inputUiState, panelState, isDocked, anchorX, anchorY, density, x, y, width, height
                )
            }
        }
        val onModuleTouchInKeyboard = remember(service) {
            { touching: Boolean -> service.onModuleTouchInKeyboard(touching) }
        }
        // Rebuilt when the view changes, so overlays are dismissed against the view this instance
        // was given.
        val resetTransientUiCallback = remember(service, view) {
            { service.dismissKeyboardUiOverlaysForInputReset(view) }
        }

        // All arguments are positional. Reordering them here or in KeyboardView would pass values
        // into the wrong parameters wherever neighbouring parameters share a type.
        KeyboardView(
            keyboardModel,
            uiState,
            callbacks,
            modifier,
            suggestions,
            content,
            customModifierCallback,
            onModuleTouchInKeyboard,
            keyboardPreviewCandidates,
            transitionPending,
            glideCandidatePreview,
            rimePreview,
            glideEnglishPreview,
            voiceAmplitude,
            voiceSpectrumState,
            resetTransientUiCallback,
            keyboardHeightPx,
            rowRange,
            true,
            keyboardHardwareSelectedCandidate,
            keyboardHardwareKeyboardConnected,
            staticDockTarget,
            onPreviewSchemaSelected,
            hasPreviewSchema
        )
    }
}
