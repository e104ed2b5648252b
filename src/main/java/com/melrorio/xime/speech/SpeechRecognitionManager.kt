package com.melrorio.xime.speech

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * The microphone for dictation: records 16 kHz mono 16-bit PCM on its own thread and hands each
 * chunk on, through the Bluetooth headset mic when the setting asks for it, taking audio focus
 * from other apps' media while it records.
 */
class SpeechRecognitionManager(val context: Context) {
    val bluetoothMic = BluetoothMicRoute(context)
    val audioFocus = VoiceAudioFocus(context)
    @Volatile private var thread: RecordingThread? = null

    @SuppressLint("MissingPermission")
    fun createAudioRecord(device: AudioDeviceInfo?): AudioRecord {
        val min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(
            MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(min, CHUNK * 2),
        )
        if (device != null) record.preferredDevice = device
        return record
    }

    inner class RecordingThread(private val onPcm: (ByteArray) -> Unit) : Thread("speech-record") {
        /** Bytes still to read after a stop request; negative while recording runs. */
        @Volatile var drainBytes = -1L
        @Volatile var stopRequested = false
        val otherAudioOwner = Any()

        override fun run() {
            val bluetooth = context.getSharedPreferences("kime_settings", 0).getBoolean("stt_bluetooth_mic", false)
            val mic = if (bluetooth) bluetoothMic.begin() else null
            val record = createAudioRecord(mic)
            try {
                if (drainBytes < 0L && !stopRequested) audioFocus.acquire(otherAudioOwner)
                record.startRecording()
                val buffer = ByteArray(CHUNK)
                while (!stopRequested || drainBytes > 0L) {
                    val n = record.read(buffer, 0, buffer.size)
                    if (n <= 0) break
                    onPcm(buffer.copyOf(n))
                    if (stopRequested) drainBytes -= n
                }
            } finally {
                runCatching { record.stop() }
                record.release()
                audioFocus.release(otherAudioOwner)
                if (mic != null) bluetoothMic.end()
            }
        }
    }

    fun start(onPcm: (ByteArray) -> Unit) {
        stop()
        thread = RecordingThread(onPcm).also { it.start() }
    }

    /** Stops recording after reading what the microphone still holds, and waits for the thread. */
    fun stop() {
        val current = thread ?: return
        thread = null
        current.drainBytes = CHUNK.toLong()
        current.stopRequested = true
        current.join(2000)
    }

    private companion object {
        const val RATE = 16000
        const val CHUNK = 3200
    }
}
