/*
 * Runs local dictation end to end under Robolectric in a zh-CN locale. bindService builds
 * AsrInferenceService and registers its binder with the shadow application, so a bind from the
 * app's code reaches this instance. microphone feeds ShadowAudioRecord from a byte array and sets
 * drained once every byte is read. install puts the tiny CTC files in place and selects the model
 * for Chinese. One test calls OfflineAsrBackend directly through offMain, which runs blocking
 * calls on a worker while the main looper is pumped. The others drive ImeTestHost by taps or
 * touches and wait with until for the recognition state, the window's nodes and the edit text.
 */
package com.melrorio.xime.speech

import android.app.Application
import android.app.LocaleManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.AsrInferenceService
import com.melrorio.xime.settings.AppLanguage
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast

/**
 * Local dictation: OfflineAsrBackend binds AsrInferenceService, which records the microphone
 * (Robolectric's AudioRecord fed with tones made here) into the resident engine running the tiny
 * CTC model (src/test/resources/asr: a low tone reads 你, a high tone 好) installed as the
 * selected speech model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class DictationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The single thread behind offMain; tearDown interrupts it with shutdownNow.
     */
    private val worker = Executors.newSingleThreadExecutor()
    private lateinit var service: AsrInferenceService

    /**
     * Samples as doubles in the range -0.3 to 0.3 at 16 kHz; 0.5 s gives 8000 of them.
     */
    private fun tone(hz: Double, seconds: Double) = DoubleArray((16000 * seconds).toInt()) { 0.3 * sin(2 * PI * hz * it / 16000) }

    private fun pcm(vararg parts: DoubleArray): ByteArray {
        // Joins the parts in order. For example: a tone, 4800 zeros (0.3 s), a tone, 3200 zeros
        // (0.2 s).
        val all = parts.flatMap { it.asList() }
        // Each sample times 32767 becomes a little-endian 16-bit value, two bytes per sample.
        return ByteBuffer.allocate(all.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { all.forEach { putShort((it * 32767).toInt().toShort()) } }.array()
    }

    /** Set once the recorder has read the whole recording. */
    @Volatile private var drained = false

    private fun microphone(audio: ByteArray) {
        // pos belongs to this source object, so each call of microphone reads its audio from the
        // start.
        var pos = 0
        // Cleared before the new source is set, so a wait on drained cannot pass on the previous
        // recording.
        drained = false
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(buffer: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Never returns more than what remains; once pos reaches the end, every further
                // read returns 0.
                val n = minOf(size, audio.size - pos)
                audio.copyInto(buffer, offset, pos, pos + n)
                pos += n
                // Set when the last byte is copied; other threads read it, hence @Volatile.
                if (pos == audio.size) drained = true
                return n
            }
        })
    }

    private fun install(id: String) {
        val model = ModelManager.getModel(id)!!
        val data = File(javaClass.getResource("/asr/tokens.txt")!!.toURI()).parentFile
        ModelManager.installLocal(app, model, model.versions.first()) { file ->
            File(data, if (file.name == "tokens.txt") "tokens.txt" else "tiny-ctc.onnx")
        }
        // Makes id the model chosen for InputLanguage.CHINESE, the language every test here
        // dictates in.
        AsrModelManager(app).setModel(id, InputLanguage.CHINESE)
    }

    /** Runs [block] off the main thread while the main looper serves the binding and the coroutines. */
    private fun <T> offMain(block: () -> T): T {
        val future: Future<T> = worker.submit(Callable { block() })
        // Pumping stops after 60 s; if the block is still running then, future.get throws a
        // TimeoutException after one more second.
        val deadline = System.currentTimeMillis() + 60_000
        while (!future.isDone && System.currentTimeMillis() < deadline) {
            // Runs the main looper's queued tasks, so the binding and coroutines that the block
            // waits on can progress while the worker blocks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // An exception thrown by block comes back here wrapped in an ExecutionException.
        return future.get(1, TimeUnit.SECONDS)
    }

    @Before
    fun bindService() {
        val intent = Intent(app, AsrInferenceService::class.java)
        service = Robolectric.buildService(AsrInferenceService::class.java, intent).create().get()
        // Any bindService for this intent connects to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, AsrInferenceService::class.java), service.onBind(intent))
    }

    @After
    fun tearDown() {
        worker.shutdownNow()
        // Removes the source, so the next test does not read this one's audio.
        ShadowAudioRecord.clearSource()
        service.onDestroy()
    }

    private fun dictate(backend: OfflineAsrBackend, audio: ByteArray): Pair<String?, String?> {
        var result: String? = null
        var error: String? = null
        // Only the result and error callbacks are given; the two middle ones are null.
        backend.setCallbacks({ result = it }, null, null, { error = it })
        microphone(audio)
        // initialize and start block, so they run on the worker. start is skipped when initialize
        // fails, and then only the error comes back.
        val started = offMain { backend.initialize(InputLanguage.CHINESE) && backend.start(InputLanguage.CHINESE) }
        // Waits until the microphone is read out, then 300 ms more, before stop, so the second
        // tone is in what gets recognized.
        if (started) offMain { while (!drained) Thread.sleep(10); Thread.sleep(300); backend.stop() }
        return result to error
    }

    @Test
    fun spokenWordsComeBackAsText() {
        install("sensevoice-multilingual-int8")
        val backend = OfflineAsrBackend(app)
        // 0.5 s at 300 Hz, 0.3 s of silence, 0.5 s at 6000 Hz, then 0.2 s of silence.
        val (text, error) = dictate(backend, pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
        assertEquals(null, error)
        assertEquals("你好", text)
        backend.release()
    }

    @Test
    fun theToolbarsVoiceButtonListensOnTheVoiceKeyboardAndPressedAgainTypesWhatWasSaid() {
        install("sensevoice-multilingual-int8")
        val host = ImeTestHost()
        val ime = host.service
        // Puts the voice action in the quick-action row, so a node tagged toolbar:voice exists to
        // tap.
        ime.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("voice"), emptyList()))
        host.startInput()
        host.showInputView()
        // Keeps only the semantics nodes whose root view lies in the IME's window.
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === ime.window.window!!.decorView }
        microphone(pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
        tapTag("toolbar:voice")
        until({ ime.uiState.value.voiceRecognitionState }) {
            // Listening must show both in the UI state and as the listening label on screen.
            ime.uiState.value.voiceRecognitionState == RecognitionState.LISTENING && shown().any { it.text == "正在聆听…" }
        }
        // The second tap waits for the whole recording to be read.
        until("the recording read") { drained }
        // Tapping the same button again ends the dictation.
        tapTag("toolbar:voice")
        // Waits for typed text and for voice mode to end; only then does the test check for the
        // keys.
        until({ host.edit.text }) { host.edit.text.isNotEmpty() && !ime.uiState.value.isVoiceMode }
        assertEquals("你好", host.edit.text.toString())
        until("the keys back") { shown().none { it.tag == "voice-keyboard" } }
    }

    @Test
    fun whenTheOnlineApiFailsTheLocalModelTypesWhatWasRecordedAndANoticeSaysSo() {
        install("sensevoice-multilingual-int8")
        // English app language, so the notice compared below comes in English.
        AppLanguage.set(app, AppLanguage.ENGLISH)
        // Adds the app's locale tags to the resource qualifiers so resources resolve in English.
        RuntimeEnvironment.setQualifiers("+" + app.getSystemService(LocaleManager::class.java)!!.applicationLocales.toLanguageTags())
        MockWebServer().use { server ->
            server.start()
            // The single queued response is a 401, so the online transcription fails.
            server.enqueue(MockResponse.Builder().code(401).build())
            OnlineSpeechApi.save(app, OnlineSpeechApi.Config(server.url("/v1").toString(), "sk-local", "whisper-1", "", "", ""))
            // Turns the local choice off, so the voice button uses the online API first.
            SettingsPreferences.getPrefsPublic(app).edit().putBoolean("stt_use_local", false).commit()
            val host = ImeTestHost()
            host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("voice"), emptyList()))
            host.startInput()
            host.showInputView()
            microphone(pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
            tapTag("toolbar:voice")
            until("the recording read") { drained }
            // The microphone has nothing more: only the online backend's recording can give the text.
            tapTag("toolbar:voice")
            // Waits for both the local model's text and the English notice naming the 401.
            until({ host.edit.text to ShadowToast.getTextOfLatestToast() }) {
                host.edit.text.toString() == "你好" && ShadowToast.getTextOfLatestToast() ==
                    "Online speech did not recognize it (Wrong key or no permission (401)); the local model was used this time"
            }
        }
    }

    @Test
    fun holdingTheSpaceBarListensAndLettingGoTypesWhatWasSaid() {
        install("sensevoice-multilingual-int8")
        // As the settings page keeps its choice 语音输入 (spaceHoldChoices).
        SettingsPreferences.getPrefsPublic(app).edit().putString("space_hold_action", "VOICE_TOGGLE").commit()
        val host = ImeTestHost()
        val ime = host.service
        host.startInput()
        host.showInputView()
        microphone(pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
        // Takes the last node tagged key:space and touches its view directly.
        val space = semanticsNodes().last { it.tag == "key:space" }
        val view = space.root as View
        // Touches land at the centre of the space key, in root coordinates.
        val (x, y) = space.boundsInRoot.center.let { it.x to it.y }
        val down = SystemClock.uptimeMillis()
        // A down with no up yet is a hold.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Held: the dictation starts (not locked on), the keys staying under the finger.
        until({ ime.uiState.value.voiceRecognitionState }) {
            // voiceSticky false means the dictation is not locked on, so lifting the finger ends
            // it.
            ime.uiState.value.voiceRecognitionState == RecognitionState.LISTENING && !ime.uiState.value.voiceSticky
        }
        until("the recording read") { drained }
        // Same downTime as the down, so the up belongs to the same gesture; letting go ends the
        // dictation.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        until({ host.edit.text }) { host.edit.text.isNotEmpty() && !ime.uiState.value.isVoiceMode }
        assertEquals("你好", host.edit.text.toString())
    }
    @Test
    @Config(qualifiers = "+keysexposed-qwerty")
    fun withAHardwareKeyboardTheToolbarsMicDictatesInTheVoicePillWhoseButtonsDeleteStopAndBringTheKeyboard() {
        install("sensevoice-multilingual-int8")
        val host = ImeTestHost()
        val ime = host.service
        host.startInput()
        // Text "ab" with the cursor at its end, so the pill's backspace has a character to delete.
        host.edit.setText("ab")
        host.edit.setSelection(2)
        // Shows the input view as the hardware-keyboard toolbar rather than the full keys.
        host.showInputView("hardware-toolbar")
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === ime.window.window!!.decorView }
        microphone(pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
        // The toolbar's mic: the pill stands in for the toolbar while it listens.
        tapTag("hardware-toolbar-voice")
        // The first lambda gives the tags or texts on screen for a timeout message.
        until({ shown().mapNotNull { it.tag ?: it.text } }) {
            ime.uiState.value.voiceRecognitionState == RecognitionState.LISTENING && shown().any { it.text == "正在听取…" } &&
                shown().none { it.tag == "hardware-toolbar" }
        }
        tapTag("voice-pill-backspace")
        // The pill's backspace deletes the b before the cursor while listening goes on.
        until({ host.edit.text }) { host.edit.text.toString() == "a" }
        until("the recording read") { drained }
        // The pill's mic again: the dictation ends, what was said goes in and the toolbar comes back.
        tapTag("voice-pill-mic")
        // The dictated words are inserted at the cursor, after the remaining a.
        until({ host.edit.text }) { host.edit.text.toString() == "a你好" && shown().any { it.tag == "hardware-toolbar" } }
        assertEquals(false, shown().any { it.tag == "voice-collapsed-pill" })
        // Its keyboard button brings the screen keyboard up, the dictation going on there.
        tapTag("hardware-toolbar-voice")
        until("the pill") { shown().any { it.tag == "voice-pill-keyboard" } }
        tapTag("voice-pill-keyboard")
        until({ shown().mapNotNull { it.tag } }) { shown().any { it.tag == "voice-keyboard" } && shown().none { it.tag == "voice-collapsed-pill" } }
        // The dictation goes on in voice mode on the screen keyboard.
        assertEquals(true, ime.uiState.value.isVoiceMode)
    }
    @Test
    fun aHoldSlidToALockTargetListensOnUntilTheBarIsTappedAndOneSlidUpIsGivenUp() {
        install("sensevoice-multilingual-int8")
        // VOICE_INPUT on hold, with voice_swipe_cancel on so that sliding up gives the dictation
        // up.
        SettingsPreferences.getPrefsPublic(app).edit().putString("space_hold_action", "VOICE_INPUT")
            .putBoolean("voice_swipe_cancel", true).commit()
        val host = ImeTestHost()
        val ime = host.service
        host.startInput()
        host.showInputView()
        val space = semanticsNodes().last { it.tag == "key:space" }
        // Top left of the q key, the corner the first slide ends in.
        val topLeft = semanticsNodes().last { it.tag == "letter-key:q" }.boundsInRoot.topLeft
        val view = space.root as View
        val (x, y) = space.boundsInRoot.center.let { it.x to it.y }
        // Presses space and waits for listening and for the recording to be read. It then slides
        // in ten equal moves to (toX, toY) and lifts there.
        fun hold(toX: Float, toY: Float) {
            val down = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
            until({ ime.uiState.value.voiceRecognitionState }) { ime.uiState.value.voiceRecognitionState == RecognitionState.LISTENING }
            until("the recording read") { drained }
            for (i in 1..10) {
                // Step i is i tenths of the way; for example, i = 5 is halfway between the space
                // centre and the target.
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0))
                // Idles after each move so each position is handled before the next one.
                shadowOf(Looper.getMainLooper()).idle()
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Slid to the lock target at the keys' top left and let go: it listens on.
        microphone(pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
        // Two pixels inside q's top-left corner.
        hold(topLeft.x + 2f, topLeft.y + 2f)
        until("locked on") { ime.uiState.value.let { it.isVoiceMode && it.voiceSticky } }
        // Locked on, nothing is typed until the bar is tapped.
        assertEquals("", host.edit.text.toString())
        // A tap on the bar ends it: what was said goes in (no space with it).
        tapTag("key:space")
        // The tap ends the locked dictation; the test waits for text and voice mode off.
        until({ host.edit.text }) { host.edit.text.isNotEmpty() && !ime.uiState.value.isVoiceMode }
        assertEquals("你好", host.edit.text.toString())
        // Slid straight up and let go: given up, nothing goes in.
        microphone(pcm(tone(300.0, 0.5), DoubleArray(4800), tone(6000.0, 0.5), DoubleArray(3200)))
        // Same x as the press, up to q's row: a slide straight up.
        hold(x, topLeft.y + 2f)
        until("given up") { !ime.uiState.value.isVoiceMode }
        // Lets 500 ms of delayed main-looper work run, so a late result would already be typed
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals("你好", host.edit.text.toString())
    }
}
