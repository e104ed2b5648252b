package com.melrorio.xime.speech

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord

/** Online dictation: the OpenAI-compatible speech API set in the online speech settings is a local server here. */
@RunWith(RobolectricTestRunner::class)
class OnlineDictationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A new server for each test instance, closed in tearDown.
     */
    private val server = MockWebServer()
    private val results = ArrayList<String>()
    private val errors = ArrayList<String>()
    private val states = ArrayList<RecognitionState>()

    @Before
    fun setUp() {
        server.start()
        // The base URL ends in /v1; the request path checked later is /v1/audio/transcriptions.
        OnlineSpeechApi.save(app, OnlineSpeechApi.Config(server.url("/v1").toString(), "sk-local", "whisper-1", "", "", ""))
    }

    @After
    fun tearDown() {
        server.close()
        ShadowAudioRecord.clearSource()
    }

    private fun dictate(): OnlineApiAsrBackend {
        // No local model is installed, so the local fallback cannot start.
        val backend = OnlineApiAsrBackend(app, { OfflineAsrBackend(app) }) {}
        backend.setCallbacks({ results.add(it) }, null, { states.add(it) }, { errors.add(it) })
        assertTrue(backend.initialize(InputLanguage.CHINESE))
        backend.start(InputLanguage.CHINESE)
        // Non-silent bytes cycling 0 to 6.
        backend.processAudioChunk(ByteArray(3200) { (it % 7).toByte() })
        // The tests read the lists right after dictate without waiting, so the outcome must be
        // delivered by the time stop returns.
        backend.stop()
        return backend
    }

    @Test
    fun recordingIsTranscribedByTheConfiguredServer() {
        server.enqueue(MockResponse.Builder().body("""{"text":"你好"}""").build())
        dictate()
        assertEquals(listOf("你好"), results)
        assertEquals(RecognitionState.IDLE, states.last())
        val request = server.takeRequest()
        // Besides the endpoint path, the key must be sent as a Bearer token.
        assertEquals("/v1/audio/transcriptions", request.url.encodedPath)
        assertEquals("Bearer sk-local", request.headers["Authorization"])
        val body = request.body!!.utf8()
        // The multipart body carries the model name, a language field and a WAV file, found by its
        // RIFF header.
        assertTrue(body.contains("whisper-1") && body.contains("name=\"language\"") && body.contains("RIFF"))
    }

    @Test
    fun aRefusedKeyIsReportedWhenNoLocalModelCanTakeOver() {
        server.enqueue(MockResponse.Builder().code(401).body("""{"error":{"message":"bad key"}}""").build())
        dictate()
        assertTrue(results.isEmpty())
        assertEquals(1, errors.size)
        // The error names the 401 as a wrong key or missing permission.
        assertTrue(errors[0], errors[0].contains("密钥不对或没有权限（401）"))
        assertEquals(RecognitionState.ERROR, states.last())
        // The key goes only in Authorization, never in an api-key header.
        assertNull(server.takeRequest().headers["api-key"])
    }

    @Test
    fun theKeyboardsVoiceButtonRecordsForTheServerAndTypesItsText() {
        server.enqueue(MockResponse.Builder().body("""{"text":"你好"}""").build())
        SettingsPreferences.getPrefsPublic(app).edit().putBoolean("stt_use_local", false).commit()
        // 6400 bytes for the microphone; the first wait ends once pos has read all of them.
        val audio = ByteArray(6400) { (it % 7).toByte() }
        var pos = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(buffer: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                val n = minOf(size, audio.size - pos)
                audio.copyInto(buffer, offset, pos, pos + n)
                pos += n
                return n
            }
        })
        val host = ImeTestHost()
        val ime = host.service
        ime.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("voice"), emptyList()))
        host.startInput()
        host.showInputView()
        tapTag("toolbar:voice")
        // The first tap started the recording; the second waits until the source is read out.
        until({ ime.uiState.value.voiceRecognitionState }) { pos == audio.size }
        tapTag("toolbar:voice")
        until({ host.edit.text }) { host.edit.text.isNotEmpty() && !ime.uiState.value.isVoiceMode }
        assertEquals("你好", host.edit.text.toString())
        // What the microphone gave is sent as a WAV body.
        assertTrue(server.takeRequest().body!!.utf8().contains("RIFF"))
    }

    @Test
    fun aSpeechServerClosingWithoutAResultIsReportedAtOnce() {
        // The server upgrades to a WebSocket and closes normally with code 1000 without sending a
        // result.
        server.enqueue(MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { webSocket.close(1000, null) }
        }).build())
        val url = server.url("/api/v3/sauc/bigmodel_nostream").toString().replaceFirst("http://", "ws://")
        OnlineSpeechApi.save(app, OnlineSpeechApi.Config(url, "sk-local", "", "app-1", "", ""))
        dictate()
        assertTrue(results.isEmpty())
        // Exactly one error, saying the server dropped the connection, and no result, all by the
        // time dictate returns.
        assertTrue(errors.toString(), errors.single().contains("服务器断开了连接"))
    }
}
