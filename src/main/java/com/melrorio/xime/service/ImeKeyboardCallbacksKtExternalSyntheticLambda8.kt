/*
 * Dispatches one-argument UI callbacks to the input method service, with the action picked by the
 * type code fixed at construction. Each case casts the argument to the type it expects, so a code
 * paired with the wrong argument throws ClassCastException. Most cases either write a copy of
 * service.uiState.value or set a service field, then return Unit; cases 0, 2 and 9 return a
 * computed value, and case 11 returns the DisposableEffect result. Cases 7, 8, 15 and 19 act only
 * while service.inputReadiness.ticket() is non-null, and cases that change bounds ask
 * keyboardContainer for a new layout pass.
 */
package com.melrorio.xime.service

import android.graphics.Rect

import androidx.compose.runtime.DisposableEffectScope

import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.HardwareToolbarPosition
import com.melrorio.xime.ui.keyboard.JapaneseKanaAction
import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import com.melrorio.xime.ui.keyboard.ResizeGeometry

class ImeKeyboardCallbacksKtExternalSyntheticLambda8(
    val service: XimeInputMethodService,
    val type: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (type) {
            0 -> {
                // The engine's result for the string is passed back to the caller unchanged.
                return service.rimeEngine.firstSentenceWords(value as String)
            }

            1 -> {
                // With native app chrome navigation on, the location counts as candidate_bar, so
                // the input box is never ended on this path.
                val inputTextLocation: String = if (AppChromeConstants.USE_NATIVE_APP_CHROME_NAV) "candidate_bar" else SettingsPreferences.getInputTextLocation(service)
                if (inputTextLocation == "input_box") {
                    service.endComposingInputBox()
                }

                val segments: List<*> = rollbackPartialSegments(value as Int, service.t9PartialSegments)
                // The selection count and pinyin are touched only when the rollback returned
                // segments; an empty result leaves uiState alone.
                if (!segments.isEmpty()) {
                    val uiState: InputUIState = service.uiState.value
                    // The selected count drops by one per rolled-back segment, e.g. 3 selected
                    // with 2 segments leaves 1.
                    val selectedCount = service.uiState.value.t9RightCandidateSelectedCount - segments.size
                    service.uiState.value = uiState.copy(
                        t9RightCandidateSelectedCount = if (selectedCount < 0L) 0L else selectedCount,
                        t9SelectedPinyin = "",
                    )
                }

                return Unit
            }

            2 -> {
                return service.candidateTransform.transformForT9(value as RimeProcessResult)
            }

            3 -> {
                service.openQuickSend(text = value as String)
                return Unit
            }

            4 -> {
                service.keyRouter.selectCandidate(value as Int)
                return Unit
            }

            5 -> {
                val enabled = value as Boolean
                val uiState: InputUIState = service.uiState.value
                // Enabling sets a custom enter action with its label and clears the next flag;
                // disabling keeps the current label.
                service.uiState.value = if (enabled) {
                    uiState.copy(enterKeyLabel = "\u6362\u884c", hasCustomEnterAction = true, isEnterActionNext = false)
                } else {
                    uiState.copy(hasCustomEnterAction = false, isEnterActionNext = false)
                }

                return Unit
            }

            6 -> {
                val enabled = value as Boolean
                val uiState: InputUIState = service.uiState.value
                service.uiState.value = if (enabled) {
                    uiState.copy(enterKeyLabel = "\u4e0b\u4e00\u6b65", hasCustomEnterAction = true, isEnterActionNext = true)
                } else {
                    // Disabling clears only the next flag, so hasCustomEnterAction and the label
                    // stay as case 5 or this case left them.
                    uiState.copy(isEnterActionNext = false)
                }

                return Unit
            }

            7 -> {
                val action: JapaneseKanaAction = value as JapaneseKanaAction
                // Without a readiness ticket the kana action is dropped.
                if (service.inputReadiness.ticket() != null) {
                    // Only Input actions carry romaji; every other action takes the Rime path
                    // below.
                    val romaji = (action as? JapaneseKanaAction.Input)?.romaji
                    if (romaji != null && romaji in listOf(",", ".", "?", "!", "/", "(", ")")) {
                        // Punctuation is committed directly, with some marks mapped to their Japanese forms
                        val text = when (romaji) {
                            "," -> "\u3001"
                            "." -> "\u3002"
                            "/" -> "\u30fb"
                            else -> romaji
                        }
                        service.textCommit.commitLiteralText(text)
                    } else {
                        val schemaController = service.schemaController
                        // If the editor locks native input, the action is ignored without any
                        // feedback.
                        if (!schemaController.service.editorInputPolicy.field.locksNativeInput) {
                            val inputConnection = schemaController.service.currentInputConnection
                            if (inputConnection != null) {
                                // Session id and schema id are read when the key is pressed and
                                // handed into the posted job, not read later by it.
                                val inputSessionId = schemaController.service.uiState.value.inputSessionId
                                val currentSchemaId = schemaController.service.uiState.value.currentSchemaId
                                schemaController.service.keyRouter.postRimeJob(
                                    block = AsrInferenceClientStartAsr2(schemaController, inputConnection, inputSessionId, currentSchemaId, action, null)
                                )
                            }
                        }
                    }
                }
                return Unit
            }

            8 -> {
                val key = value as String
                if (service.inputReadiness.ticket() != null) {
                    val schemeKey: String?
                    if (service.keyboardViewModel.keyboardState.value is KeyboardLayoutState.Number) {
                        schemeKey = null
                    } else {
                        schemeKey = service.keyRouter.schemeCodeKey(key)
                    }

                    // A key the scheme maps goes through handleKeyPress; an unmapped key is
                    // committed as it is.
                    if (schemeKey != null) {
                        service.keyRouter.handleKeyPress(schemeKey, false)
                    } else {
                        service.textCommit.commitLiteralText(key)
                    }
                }

                return Unit
            }

            9 -> {
                // Compares the given candidate state with the service's current one and returns
                // the result.
                return hasSameSelectionSource(value as CandidateState, service.candidateState.value)
            }

            10 -> {
                service.updateGlassSurface("navigation", value as Rect?, service.glassAnchorOrigin())
                return Unit
            }

            11 -> {
                val scope = value as DisposableEffectScope
                // The flag stays true while the effect is in composition; the disposer returned
                // below resets it to false.
                service.voicePillOnScreen = true
                return scope.onDispose {
                    service.voicePillOnScreen = false
                }
            }

            12 -> {
                // Cases 12 and 17 are identical, and so are 13 and 18 and also 15 and 19.
                service.updateHardwareSurfaceBounds(true, value as Rect?)
                return Unit
            }

            13 -> {
                service.hardwareToolbarPosition.value = value as HardwareToolbarPosition
                return Unit
            }

            14 -> {
                service.voicePillMoving = value as Boolean
                // A new layout pass is requested only when movement stops, not on each change
                // while moving.
                if (!service.voicePillMoving) {
                    service.keyboardContainer?.requestLayout()
                }

                return Unit
            }

            15 -> {
                val schemaId = value as String
                if (service.inputReadiness.ticket() != null) {
                    service.schemaController.switchSchema(schemaId)
                }

                return Unit
            }

            16 -> {
                service.voiceRecordingStarted = value as Boolean
                return Unit
            }

            17 -> {
                service.updateHardwareSurfaceBounds(true, value as Rect?)
                return Unit
            }

            18 -> {
                service.hardwareToolbarPosition.value = value as HardwareToolbarPosition
                return Unit
            }

            19 -> {
                val schemaId = value as String
                if (service.inputReadiness.ticket() != null) {
                    service.schemaController.switchSchema(schemaId)
                }

                return Unit
            }

            20 -> {
                val bounds = value as Rect?
                if (service.settingsResizeBounds != bounds) {
                    service.settingsResizeBounds = bounds
                    service.keyboardContainer?.requestLayout()
                }

                return Unit
            }

            21 -> {
                val enabled = value as Boolean
                // The setting is only persisted; uiState is not changed here.
                SettingsPreferences.setSplitKeyboardEnabled(service, enabled)
                return Unit
            }

            22 -> {
                val heightDp = value as Int
                service.uiState.value = service.uiState.value.copy(resizePreviewHeightDp = heightDp)
                return Unit
            }

            23 -> {
                val geometry = value as ResizeGeometry
                // Split state is read from the current uiState before any change is written.
                val splitActive = service.splitKeyboardActive(service.uiState.value)
                if (service.uiState.value.isFloatingMode) {
                    val uiState: InputUIState = service.uiState.value
                    // In floating split mode, width and horizontal offset keep their values, while
                    // height and bottom offset follow the geometry.
                    val widthDp = if (splitActive) service.uiState.value.resizePreviewWidthDp else geometry.widthDp
                    service.uiState.value = uiState.copy(
                        resizePreviewHeightDp = geometry.heightDp,
                        resizePreviewWidthDp = widthDp,
                        floatingOffsetX = if (splitActive) service.uiState.value.floatingOffsetX else geometry.horizontalOffsetDp,
                        floatingOffsetY = geometry.bottomOffsetDp,
                    )
                } else if (!splitActive) {
                    // When docked, only width and horizontal offset apply; with split active, the
                    // geometry is ignored completely.
                    service.uiState.value = service.uiState.value.copy(maxKeyboardWidthDp = geometry.widthDp, keyboardHorizontalOffsetDp = geometry.horizontalOffsetDp)
                }

                return Unit
            }

            24 -> {
                val scale = value as Float
                service.uiState.value = service.uiState.value.copy(keyboardHeightScale = scale)
                return Unit
            }

            25 -> {
                val heightDp = value as Int
                // Ends a resize: the drag offset goes back to 0, the preview height is set, and
                // isResizing is cleared.
                service.uiState.value = service.uiState.value.copy(resizeDragOffset = 0, resizePreviewHeightDp = heightDp, isResizing = false)
                return Unit
            }

            26 -> {
                // Unlike case 20, this stores the bounds with no change check and no layout
                // request.
                service.settingsArrangeBounds = value as Rect?
                return Unit
            }

            27 -> {
                @Suppress("UNCHECKED_CAST")
                val handleBounds = value as List<Rect>
                // List equality compares element by element, so an equal list causes no relayout.
                if (service.floatingCornerHandleBounds != handleBounds) {
                    service.floatingCornerHandleBounds = handleBounds
                    val container = service.keyboardContainer
                    if (container != null) {
                        container.requestLayout()
                    }
                }

                return Unit
            }

            28 -> {
                // Same call as cases 12 and 17, but with false as the first argument.
                service.updateHardwareSurfaceBounds(false, value as Rect?)
                return Unit
            }

            else -> {
                var rect = value as Rect?
                var bounds: Rect? = null
                if (rect != null) {
                    // Preedit bounds only apply in compact mode
                    if (!service.uiState.value.isCompact || rect.isEmpty) {
                        rect = null
                    }
                    if (rect != null) {
                        // The rect is copied, so later changes to the caller's Rect do not alter
                        // the stored bounds.
                        bounds = Rect(rect)
                    }
                }

                // Only a real change stores the bounds, updates the hardware-preedit glass surface
                // and relays out.
                if (service.hardwarePreeditBounds != bounds) {
                    service.hardwarePreeditBounds = bounds
                    service.updateGlassSurface("hardware-preedit", bounds, service.glassAnchorOrigin())
                    val container = service.keyboardContainer
                    if (container != null) {
                        container.requestLayout()
                    }
                }

                return Unit
            }
        }
    }
}
