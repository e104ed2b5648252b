/*
 * Records caption audio on a daemon thread and turns each read into a loudness level and eight
 * band levels for onChunk, plus little-endian PCM16 bytes for onPcm. start opens and starts the
 * record under the object's lock, then launches readLoop. The shared running flag keeps the loop
 * going and lets only one stop call proceed. stop clears the fields, stops the record, waits for
 * the loop and then releases it.
 */
package com.melrorio.xime.speech.caption

import android.media.AudioRecord
import com.melrorio.xime.util.FileLogger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.sqrt

/**
 * 字幕麦克风：16 kHz 单声道 PCM16 录音线程；每块算出音量与频谱交给界面，原始 PCM 交给 [onPcm]
 * （字幕服务的识别管线）。
 */
class CaptionRecorder(
    val onMicError: (String) -> Unit,
    val onError: (String) -> Unit,
    val onStarted: () -> Unit,
    val onChunk: (Float, FloatArray) -> Unit,
    val onSegment: (Long, String, Long, Long, Boolean, String?) -> Unit,
    val onPcm: (ByteArray) -> Unit = {},
) {
    // Set before startRecording and cleared first by stop; readLoop checks it on every chunk, so
    // clearing it ends the loop after the current read.
    val running = AtomicBoolean(false)
    @Volatile var record: AudioRecord? = null
    @Volatile var thread: Thread? = null

    /** Opens the microphone and starts the read thread; false (after reporting) when it can't. */
    fun start(): Boolean {
        synchronized(this) {
            if (!running.get()) {
                val max = Math.max(AudioRecord.getMinBufferSize(16_000, 16, 2), 64_000)
                val record = try {
                    AudioRecord(6, 16_000, 16, 2, max)
                } catch (e: Exception) {
                    onMicError("无法打开麦克风：" + e.message)
                    return false
                }
                // A record that failed to initialise is released here because start keeps no
                // reference to it.
                if (record.state != 1) {
                    record.release()
                    onMicError("麦克风初始化失败")
                    return false
                }
                this.record = record
                running.set(true)
                try {
                    record.startRecording()
                } catch (e: Exception) {
                    // running and record are already set, so stop clears them and releases the
                    // record; thread is still null, so nothing is joined.
                    stop()
                    onMicError("无法开始录音：" + e.message)
                    return false
                }
                val thread = Thread({ readLoop(record) }, "CyIME-CaptionMic")
                thread.isDaemon = true
                thread.start()
                this.thread = thread
                FileLogger.i("CaptionRecorder", "recording started")
            }
        }
        return true
    }

    fun stop() {
        val record: AudioRecord
        val thread: Thread?
        synchronized(this) {
            // getAndSet lets only the first of repeated or concurrent calls continue.
            if (!running.getAndSet(false)) return
            record = this.record ?: return
            thread = this.thread
            this.record = null
            this.thread = null
        }
        runCatching { record.stop() }
        // The read thread is let go before the record is released under it.
        if (thread != null && thread !== Thread.currentThread()) thread.join(1000L)
        // The join is skipped when stop runs on the read thread itself, and it gives up after 1000
        // ms.
        record.release()
        FileLogger.i("CaptionRecorder", "recording stopped")
    }

    fun readLoop(record: AudioRecord) {
        onStarted()
        // 100 ms a chunk.
        val samples = ShortArray(1600)
        val bands = FloatArray(8)
        while (running.get()) {
            val n = record.read(samples, 0, samples.size)
            // A failure seen after stop has cleared running ends the loop without a report.
            if (n < 0) {
                if (running.get()) onMicError("录音读取失败：$n")
                return
            }
            if (n == 0) continue
            var sum = 0.0
            for (i in 0 until n) sum += samples[i].toDouble() * samples[i]
            // RMS relative to full scale; for example, a steady amplitude of 3277 gives about 0.1.
            val level = (sqrt(sum / n) / 32768.0).toFloat()
            // Each band is the level of one eighth of the chunk, scaled so ordinary speech fills it.
            val step = n / bands.size
            // A full chunk of 1600 samples gives step 200. The last n % 8 samples fall outside
            // every band, and n < 8 sets every band to 0. A band RMS of 4096 or more clamps to 1.
            for (b in bands.indices) {
                var s = 0.0
                for (i in b * step until (b + 1) * step) s += samples[i].toDouble() * samples[i]
                bands[b] = if (step == 0) 0f else (sqrt(s / step) / 32768.0 * 8).toFloat().coerceIn(0f, 1f)
            }
            onChunk(level, bands.copyOf())
            val pcm = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until n) pcm.putShort(samples[i])
            try {
                // An exception from onPcm ends the loop.
                onPcm(pcm.array())
            } catch (e: Exception) {
                if (running.get()) onError(e.message ?: e.toString())
                return
            }
        }
    }
}
