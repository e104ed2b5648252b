/*
 * Checks the caption side of AsrInferenceService under Robolectric. Each test builds the service
 * with the caption action and calls onBind by hand to get an ICaptionService. It then drives that
 * binder with its own ICaptionCallback, whose segments and errors go into blocking queues so the
 * test can wait with a timeout for what the service reports from other threads. installModel runs
 * first and installs the tiny CTC files under the multilingual model's id. tearDown destroys the
 * service each test built.
 */
package com.melrorio.xime.speech

import android.app.Application
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.service.AsrInferenceService
import com.melrorio.xime.service.ICaptionCallback
import com.melrorio.xime.service.ICaptionService
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Live captions, service side: a client binds AsrInferenceService with the caption action, starts
 * a session on the installed model (the tiny CTC model: a low tone reads 你, a high tone 好),
 * pushes audio and gets caption segments back until it stops.
 */
@RunWith(RobolectricTestRunner::class)
class CaptionServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: AsrInferenceService
    /**
     * Filled by onSegment, which may run off the test thread; poll with a timeout waits for the
     * first caption.
     */
    private val segments = LinkedBlockingQueue<String>()
    private val errors = LinkedBlockingQueue<String>()

    /**
     * Extends Binder so asBinder can return the object itself; startLanguage, push and stop are
     * all given this same callback.
     */
    private val callback = object : Binder(), ICaptionCallback {
        override fun asBinder(): IBinder = this
        override fun onSegment(segmentId: Long, text: String, start: Long, end: Long, speaker: Int, isFinal: Boolean, extra: String?) {
            segments.add(text)
        }
        override fun onSpeaker(speaker: Int, time: Long, active: Boolean) {}
        override fun onError(message: String) { errors.add(message) }
        override fun onHold(hold: Boolean) {}
    }

    private fun tone(hz: Double, seconds: Double): ByteArray {
        // Sample count at 16 kHz: 0.6 s gives 9600 samples, which is 19200 bytes of 16-bit
        // little-endian PCM.
        val n = (16000 * seconds).toInt()
        return ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            // An amplitude of 0.3 of full scale keeps every sample inside Short range, peaking
            // near 9830.
            for (i in 0 until n) putShort((0.3 * sin(2 * PI * hz * i / 16000) * 32767).toInt().toShort())
        }.array()
    }

    private fun captionBinder(): ICaptionService {
        val intent = Intent(app, AsrInferenceService::class.java).setAction("com.melrorio.xime.service.CAPTION")
        // create() runs only onCreate; onBind is then called with the same intent, so its caption
        // action selects the caption binder.
        service = Robolectric.buildService(AsrInferenceService::class.java, intent).create().get()
        return service.onBind(intent) as ICaptionService
    }

    @Before
    fun installModel() {
        val model = ModelManager.getModel("sensevoice-multilingual-int8")!!
        val data = File(javaClass.getResource("/asr/tokens.txt")!!.toURI()).parentFile
        // Maps each file the model lists to the test resources: tokens.txt to itself, and any
        // other name to tiny-ctc.onnx.
        ModelManager.installLocal(app, model, model.versions.first()) { File(data, if (it.name == "tokens.txt") "tokens.txt" else "tiny-ctc.onnx") }
    }

    @After
    fun tearDown() = service.onDestroy()

    @Test
    fun pushedAudioComesBackAsCaptionsUntilStopped() {
        val captions = captionBinder()
        assertTrue(captions.startLanguage("sensevoice-multilingual-int8", "zh", "", callback))
        captions.push(callback, tone(300.0, 0.6))
        // 9600 zero bytes are 4800 silent samples, 0.3 s between the two tones.
        captions.push(callback, ByteArray(9600))
        captions.push(callback, tone(6000.0, 0.6))
        // Waits up to 30 s for the first segment; the low tone then the high tone read as 你 then
        // 好.
        assertEquals("你好", segments.poll(30, TimeUnit.SECONDS))
        // A caption does not end the session; it stays open until stop.
        assertFalse(service.sessions.isIdle)
        captions.stop(callback)
        assertTrue(service.sessions.isIdle)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun captionsWithoutTheirModelReportIt() {
        val captions = captionBinder()
        // No files of this model were installed, so startLanguage returns false and the reason
        // comes through onError.
        assertFalse(captions.startLanguage("zipformer-ja-reazonspeech-int8", "ja", "", callback))
        assertNotNull(errors.poll(5, TimeUnit.SECONDS))
        assertTrue(service.sessions.isIdle)
    }
}
