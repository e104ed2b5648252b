/*
 * Acts as one zero-argument function whose behaviour is picked by classId, each id mapping to one
 * action or value read on the given XimeInputMethodService. Id 0 builds RuntimeRequests from
 * settings and stored speech-model choices, and ids 1 to 28 forward to service methods, state
 * fields or keyboard callbacks. Callers get back Any?, so each must know which id it built and
 * what that branch returns.
 */
package com.melrorio.xime.service

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.runtime.adaptation.AnimationLevel
import com.melrorio.xime.runtime.adaptation.RuntimePreferences
import com.melrorio.xime.runtime.adaptation.RuntimeRequest
import com.melrorio.xime.runtime.adaptation.RuntimeRequests
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.SpeechModelSelection
import com.melrorio.xime.viewmodel.KeyboardViewModel

class XimeInputMethodServiceLambda1(
    val service: XimeInputMethodService,
    val classId: Int
) : () -> Any? {
    // Builds the runtime adaptation requests, each paired with the origin of its preference
    private fun invoke0(): RuntimeRequests {
        val prefs = SettingsPreferences.getPrefsPublic(service)
        // Model selections are kept in their own private preferences file, so their presence is
        // checked there rather than in prefs.
        val asrReader = service.getSharedPreferences("asr_model", Context.MODE_PRIVATE)
        val useLocalStt = SettingsPreferences.isSttEnabled(service) && SettingsPreferences.isSttUseLocal(service)
        val asrModelManager = AsrModelManager(service)
        val sttModels = InputLanguage.speech
        val selectedModelIds = sttModels.map { asrModelManager.getSelectedModelId(it) }
        // Covers the shared key plus one key per speech language, so a language with id L adds
        // selected_model_L.
        val modelKeys = listOf("selected_model") + InputLanguage.speech.map { "selected_model_" + it.id }
        // A stored model selection yields origin 1, otherwise the origin of the STT keys is used
        val correctionOrigin = if (modelKeys.any { asrReader.contains(it) }) {
            1
        } else {
            RuntimePreferences.read(prefs, "stt_enabled", "stt_use_local", "stt_online_plugin_id")
        }
        // Falls back to key_glow_enabled only when key_animation_enabled is unset; with only
        // key_glow_enabled=true stored, animations resolve to STANDARD.
        val animationsEnabled = prefs.getBoolean("key_animation_enabled", prefs.getBoolean("key_glow_enabled", false))
        val animation = RuntimeRequest(RuntimePreferences.read(prefs, "key_animation_enabled", "key_glow_enabled"), if (animationsEnabled) AnimationLevel.STANDARD else AnimationLevel.OFF)
        val smartCandidateEnabled = SettingsPreferences.isSmartPredictionEnabled(service)
        val smartCandidateAvailable = RuntimePreferences.read(prefs, "smart_prediction_enabled")
        val smartCandidates = RuntimeRequest(smartCandidateAvailable, smartCandidateEnabled)
        // Correction needs local speech recognition and at least one speech language whose
        // selected model supports it; any() stops at the first match, and an empty language list
        // gives false.
        val correctionEnabled = useLocalStt && selectedModelIds.any { modelId ->
            SpeechModelSelection.hasCorrection(
                modelId
            )
        }
        val correction = RuntimeRequest(correctionOrigin, correctionEnabled)
        val glowEnabled = prefs.getBoolean("key_glow_enabled", false)
        val glowOrigin = RuntimePreferences.read(prefs, "key_glow_enabled")
        return RuntimeRequests(
            animation,
            smartCandidates,
            correction,
            RuntimeRequest(glowOrigin, glowEnabled)
        )
    }

    override fun invoke(): Any? {
        // Most branches return what their call yields, and branches with no useful result end in
        // Unit. Ids outside 0 to 28 fall to the last branch, which asks the service's
        // ViewModelStore for KeyboardViewModel through an AndroidViewModelFactory, so repeated
        // calls get the instance already held in that store.
        return when (classId) {
            0 -> invoke0()
            1 -> {
                openQuickSend(service)
            }
            2 -> {
                // Read once into a local so the null check and all three steps use the same
                // bridge. With no bridge nothing happens, and trySend does not suspend, so an
                // undeliverable wake signal is dropped rather than awaited.
                val clipboardSyncBridge = service.clipboardSyncBridge
                if (clipboardSyncBridge != null) {
                    clipboardSyncBridge.session?.retryNow()
                    clipboardSyncBridge.requested = true
                    clipboardSyncBridge.wake.trySend(Unit)
                }
                Unit
            }
            3 -> {
                Log.d("QuickSendForm", "onHideQuickSendForm invoked")
                // The quick send form is closed before the clipboard overlay is shown.
                closeQuickSend(service)
                service.keyboardViewModel.showOverlay(OverlayRoute.Clipboard())
            }
            4 -> {
                service.keyRouter.postRimeJob(XimeInputMethodService1(service, null, 2))
            }
            5 -> {
                service.keyRouter.postRimeJob(XimeInputMethodService1(service, null, 3))
            }
            6 -> service.deleteDragActive.value
            7 -> {
                val uiState = service.uiState
                // The flag is set first, so applyWindowBackground reads state already marked as
                // resizing.
                uiState.value = uiState.value.copy(isKeyboardResizing = true)
                service.applyWindowBackground()
            }
            8 -> service.endVoiceSession()
            9 -> service.voiceAmplitudeState.floatValue
            10 -> service.switchHardwareLanguage(null)
            11 -> service.voiceRecordingStarted
            12 -> service.expandFromVoicePill()
            13 -> {
                service.keyboardCallbacks?.onKeyPress?.invoke("delete", false)
                Unit
            }
            14 -> {
                service.keyboardCallbacks?.onKeyPressDown?.invoke("delete")
                Unit
            }
            15 -> {
                service.keyboardCallbacks?.onKeyRelease?.invoke("delete")
                Unit
            }
            16 -> {
                // Only in voice mode is the pill resume stopped and a stop flagged, and this
                // happens before the sticky voice toggle is forwarded.
                if ((service.uiState.value).isVoiceMode) {
                    service.stopVoicePillResume()
                    service.voiceStopRequested = true
                }
                service.keyboardCallbacks?.onVoiceStickyToggle?.invoke()
                Unit
            }
            17 -> service.showScreenKeyboardFromHardware(OverlayRoute.Emoji)
            18 -> service.showScreenKeyboardFromHardware(OverlayRoute.Clipboard())
            19 -> service.switchHardwareLanguage(null)
            20 -> service.requestHideSelf(0)
            21 -> service.handleHardwareTool(3)
            22 -> {
                val pendingVoiceAction = service.pendingVoiceAction
                // Cleared before invoking, so the action runs at most once even if this branch is
                // re-entered; the voice session ends whether or not an action was pending.
                service.pendingVoiceAction = null
                pendingVoiceAction?.invoke()
                service.endVoiceSession()
            }
            23 -> service.showScreenKeyboardFromHardware(null)
            24 -> {
                val uiState = service.uiState
                // Bumps the epoch, for example from 4 to 5, so each cancel is a distinct state
                // change even when nothing else differs.
                uiState.value = uiState.value.copy(swipeCancelEpoch = uiState.value.swipeCancelEpoch + 1L)
                Unit
            }
            25 -> service.cancelKeyboardResize()
            26 -> service.keyProcessingThread
            27 -> service.glassAnchorOrigin()
            28 -> (service.window.window)?.decorView
            else -> ViewModelProvider(
                service._viewModelStore,
                ViewModelProvider.AndroidViewModelFactory(service.applicationContext as Application),
                CreationExtras.Empty
            )[KeyboardViewModel::class]
        }
    }
}
