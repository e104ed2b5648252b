package com.melrorio.xime.service

import com.melrorio.xime.ui.i18n.UiTexts
import android.graphics.Rect
import android.widget.Toast
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.underlyingPage
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.speech.AsrBackend
import com.melrorio.xime.speech.OfflineAsrBackend
import com.melrorio.xime.speech.OnlineApiAsrBackend
import com.melrorio.xime.speech.SpeechRecognitionManager
import java.util.concurrent.Executors

/**
 * Dictation from the keyboard, one session at a time, on the recogniser the speech settings pick:
 * the local model through AsrInferenceService (which records the microphone itself), or the online
 * API fed from the microphone here. The backend's calls block, so they run on [worker]; what they
 * report comes back on the main thread, and the final text is committed to the field.
 */
class VoiceRecognitionHandler(private val service: XimeInputMethodService) {
    val mainHandler = service.mainHandler
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "voice-input").apply { isDaemon = true } }
    private var backend: AsrBackend? = null
    private var backendLocal = false
    @Volatile private var recorder: SpeechRecognitionManager? = null

    /** A session the toolbar's voice button started: it lasts until the button is pressed again. */
    var toolbarSession = false
    var lastPartialText = ""
    @Volatile var sessionAbandoned = false
    @Volatile var finishing = false

    /** Where the voice pill lies in the window while it shows, px: the app takes the touches beside it. */
    var pillBounds: Rect? = null

    /** The page the keyboard showed before the voice keyboard, to go back to. */
    var pageBeforeVoice: KeyboardPage? = null

    private fun backendFor(local: Boolean): AsrBackend {
        backend?.takeIf { backendLocal == local }?.let { return it }
        backend?.let { old -> worker.execute { old.release() } }
        backendLocal = local
        return (if (local) OfflineAsrBackend(service) else OnlineApiAsrBackend(service, { OfflineAsrBackend(service) }) {
            mainHandler.post { showNotice(it) }
        }).also { backend = it }
    }

    private fun showNotice(message: String) {
        service.uiState.value = service.uiState.value.copy(voiceNotice = message)
        Toast.makeText(service, UiTexts.text(service, message), Toast.LENGTH_SHORT).show()
    }

    fun startRecognition() {
        val language = service.uiState.value.inputProfile.language.takeIf { it != InputLanguage.UNSPECIFIED }
            ?: InputLanguage.CHINESE
        val engine = backendFor(SettingsPreferences.isSttUseLocal(service))
        sessionAbandoned = false
        lastPartialText = ""
        engine.setCallbacks(
            { text -> mainHandler.post { deliver(text) } },
            { partial ->
                mainHandler.post {
                    lastPartialText = partial
                    service.uiState.value = service.uiState.value.copy(voicePartialText = partial, voiceRecognizedText = partial)
                }
            },
            { state -> mainHandler.post { service.uiState.value = service.uiState.value.copy(voiceRecognitionState = state) } },
            { message -> mainHandler.post { showNotice(message) } },
        )
        worker.execute {
            if (!(engine.initialize(language) && engine.start(language))) {
                mainHandler.post {
                    showNotice("语音识别未能启动")
                    service.restoreAfterVoiceFinish()
                }
            } else if (engine !is OfflineAsrBackend) {
                recorder = SpeechRecognitionManager(service).also { it.start { pcm -> engine.processAudioChunk(pcm) } }
            }
        }
    }

    /** The recognition's final [text] goes to the field, unless the session was given up. */
    private fun deliver(text: String) {
        if (sessionAbandoned) return
        service.uiState.value = service.uiState.value.copy(voiceRecognizedText = text)
        if (text.isNotEmpty()) service.commitText(text)
    }

    /** Stops the microphone and lets the recogniser finish; [onDone] runs on the main thread after its text. */
    fun stopRecognition(onDone: () -> Unit) {
        val engine = backend ?: return onDone()
        finishing = true
        worker.execute {
            recorder?.stop()
            recorder = null
            engine.stop()
            mainHandler.post {
                finishing = false
                onDone()
            }
        }
    }

    fun abandonSession() {
        sessionAbandoned = true
        val engine = backend ?: return
        worker.execute {
            recorder?.stop()
            recorder = null
            engine.cancel()
        }
    }

    fun release() {
        abandonSession()
        backend?.let { engine -> worker.execute { engine.release() } }
        backend = null
        worker.shutdown()
    }
}

/**
 * The toolbar's voice button: a dictation that stays on (the voice keyboard in place of the keys)
 * until the button is pressed again.
 */
fun XimeInputMethodService.toggleSpeechInput() {
    val state = uiState.value
    if (state.isVoiceMode && state.voiceSticky) {
        endVoiceSession()
        return
    }
    startVoiceSession(sticky = true)
}

/**
 * Starts a dictation: [sticky] for the toolbar's voice button (the voice keyboard in place of the
 * keys), otherwise for a hold on the space bar, whose keys stay under the finger until it lifts
 * ([endVoiceHold]).
 */
fun XimeInputMethodService.startVoiceSession(sticky: Boolean) {
    val state = uiState.value
    if (!state.isVoiceMode && !state.isSttEnabled) {
        Toast.makeText(this, UiTexts.text(this, "请先在设置中启用语音输入"), Toast.LENGTH_SHORT).show()
        return
    }
    // Voice input never starts in password fields, nor twice.
    if (state.isVoiceMode || editorInputPolicy.field.kind == EditorFieldPolicy.Kind.PASSWORD) return
    if (sticky) feedbackManager.playKeySound("voice_start", false)
    uiState.value = state.copy(
        isVoiceMode = true,
        voiceSticky = sticky,
        // With a hardware keyboard typing, the dictation runs in the voice pill in place of its toolbar.
        voiceCollapsed = hardwareKeyboardDisplay.let { it.connected && !it.screenKeyboardRequested },
        voiceButtonState = VoiceButtonState(if (sticky) 6 else 0),
        voicePartialText = "",
        voiceRecognizedText = "",
    )
    if (sticky) with(keyboardViewModel) {
        savedKbStateBeforeVoice = keyboardState.value
        voiceRecognitionHandler.pageBeforeVoice = page.value
        switchMain(MainType.VOICE)
        _syncViewState()
    }
    voiceRecordingStarted = true
    voiceRecognitionHandler.toolbarSession = sticky
    voiceRecognitionHandler.startRecognition()
}

/** The space bar let go after a hold: a dictation it started (not one locked on) ends and commits. */
fun XimeInputMethodService.endVoiceHold() {
    if (uiState.value.let { it.isVoiceMode && !it.voiceSticky }) endVoiceSession()
}

/** A dictation a hold started is locked on (it listens on after the finger lifts); one locked on ends. */
fun XimeInputMethodService.toggleVoiceSticky() {
    val state = uiState.value
    if (!state.isVoiceMode) return
    if (state.voiceSticky) endVoiceSession() else uiState.value = state.copy(voiceSticky = true)
}

/** The dictation is given up: nothing it heard goes to the field, and the keys come back. */
fun XimeInputMethodService.cancelVoiceSession() {
    if (!uiState.value.isVoiceMode) return
    voiceRecognitionHandler.abandonSession()
    restoreAfterVoiceFinish()
}

/** Ends the voice session: the recogniser finishes, its text goes to the field, then the keys come back. */
fun XimeInputMethodService.endVoiceSession() {
    if (!uiState.value.isVoiceMode) return
    voiceRecordingStarted = false
    uiState.value = uiState.value.copy(isVoiceProcessing = true)
    voiceRecognitionHandler.stopRecognition { restoreAfterVoiceFinish() }
}

/** Leaves voice mode for the keyboard shown before it. */
fun XimeInputMethodService.restoreAfterVoiceFinish() {
    voiceRecordingStarted = false
    uiState.value = uiState.value.copy(
        isVoiceMode = false,
        voiceSticky = false,
        isVoiceProcessing = false,
        voiceCollapsed = false,
        voiceButtonState = VoiceButtonState(0),
    )
    val handler = voiceRecognitionHandler
    handler.toolbarSession = false
    with(keyboardViewModel) {
        if (page.value.underlyingPage() == KeyboardPage.Main(MainType.VOICE)) {
            _page.value = handler.pageBeforeVoice ?: KeyboardPage.Main(MainType.FULL)
        }
        savedKbStateBeforeVoice?.let { setKeyboardState(it) }
        savedKbStateBeforeVoice = null
        _syncViewState()
    }
    handler.pageBeforeVoice = null
}

/** The voice pill's microphone: a dictation starts, or the one running ends and its text goes in. */
fun XimeInputMethodService.toggleVoiceRecording() {
    if (uiState.value.isVoiceMode) endVoiceSession() else startVoiceSession(sticky = true)
}

/** The voice pill's keyboard button: the screen keyboard comes up, the dictation going on there. */
fun XimeInputMethodService.expandKeyboardFromVoicePill() {
    uiState.value = uiState.value.copy(voiceCollapsed = false)
    showScreenKeyboardFromHardware(null)
}

/** The notice that the pill went on listening by itself has been seen. */
fun XimeInputMethodService.onVoicePillResumed() {
    voicePillAutoResumed.value = false
}

fun XimeInputMethodService.updateVoicePillBounds(bounds: Rect?) {
    voiceRecognitionHandler.pillBounds = bounds
}
