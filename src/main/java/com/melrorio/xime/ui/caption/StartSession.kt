package com.melrorio.xime.ui.caption

import com.melrorio.xime.util.FileLogger

/**
 * Starts a caption session off the main thread: picks the model, binds the caption service, starts
 * recognition there and then the microphone; the outcome goes back to the main thread.
 */
class StartSession(private val controller: CaptionController, private val epoch: Long) : Runnable {
    override fun run() {
        val observedEpoch = epoch
        val device = controller
        // Any exception in the start sequence becomes a failed Result and is handed to the
        // main thread as task class 4.
        val startResult = runCatching {
            val language = device.language
            val handle = device.captionMode(language)
            device.main.post { device.status = CaptionController.Status.Preparing }
            val waiterAlive = device.speakerModelFile()?.absolutePath.orEmpty()
            check(device.client.bind()) { "无法连接语音服务" }
            val start = device.client.start(handle, language.id, waiterAlive, CaptionSessionTag(observedEpoch, device))
            if (!start) {
                var held = false
                val callback = device.client.callback
                if (callback != null) {
                    try {
                        held = device.client.requireService().isHeld(callback)
                    } catch (e: Exception) {
                        // treated as not held
                    }
                }
                // The start handler matches "held-for-dictation" to hold instead of fail.
                throw IllegalStateException(if (held) "held-for-dictation" else "语音模型启动失败")
            }
            val record = device.recorder::start
            val commit = device.recorder::stop
            var recording = false
            // The recorder starts only for the current session. If the session moves on
            // meanwhile, the recorder is stopped and recording stays false.
            if (observedEpoch == device.sessionEpoch) {
                val started = record()
                // the session moved on while the recorder was starting
                if (started && observedEpoch != device.sessionEpoch) commit() else recording = started
            }
            check(recording) { "麦克风启动失败" }
        }
        device.main.post(StartSessionResult(observedEpoch, device, startResult))
    }
}

/** The outcome of a [StartSession], applied on the main thread. */
class StartSessionResult(
    private val epoch: Long,
    private val controller: CaptionController,
    private val result: Result<Unit>,
) : Runnable {
    override fun run() {
        val waiterEpoch = epoch
        val waiterAlive = controller
        val start = result
        // A result from an older caption session is ignored.
        if (waiterEpoch != waiterAlive.sessionEpoch) return
        if (start.isSuccess) {
            waiterAlive.status = CaptionController.Status.Listening
            waiterAlive.message = ""
            val sessionGeneration = System.currentTimeMillis()
            waiterAlive.sessionStartedAt = sessionGeneration
            waiterAlive.main.removeCallbacks(waiterAlive.muteCheck)
            // Each check is removed before it is re-posted, so only one of each is pending, 5
            // s after start.
            waiterAlive.main.postDelayed(waiterAlive.muteCheck, 5_000L)
            waiterAlive.main.removeCallbacks(waiterAlive.diagnostics)
            waiterAlive.main.postDelayed(waiterAlive.diagnostics, 5_000L)
            waiterAlive.recordingCallback?.let {
                waiterAlive.audioManager.registerAudioRecordingCallback(
                    it,
                    waiterAlive.main
                )
            }
            FileLogger.i("Caption", "session started speakerModel=${waiterAlive.speakerModelReady}")
        }
        // "held-for-dictation" puts the caption on hold instead of failing it.
        start.exceptionOrNull()?.let { failure ->
            if (failure.message == "held-for-dictation") waiterAlive.hold() else waiterAlive.fail(
                failure.message ?: "字幕启动失败"
            )
        }
    }
}
