/*
 * Copies whether the system has silenced the caption recorder into controller.micTaken, finding
 * the recorder's entry by its audio session id, and logs the other clients whenever that state
 * flips.
 */
package com.melrorio.xime.ui.caption

import android.media.AudioManager
import android.media.AudioRecordingConfiguration

import com.melrorio.xime.util.FileLogger

/** AudioRecordingCallback：跟踪系统是否静音了字幕麦克风，更新 micTaken 状态。 */
internal class CaptionRecordingCallback(private val controller: CaptionController)
    : AudioManager.AudioRecordingCallback() {
    override fun onRecordingConfigChanged(
        configs: List<AudioRecordingConfiguration>
    ) {
        val session = controller.recorder.record?.audioSessionId ?: 0
        // Session 0 means there is no recorder; micTaken is then left unchanged, as it is when our
        // session is missing from the list.
        if (session == 0) return
        val ours = configs.firstOrNull { it.clientAudioSessionId == session } ?: return
        val silenced = ours.isClientSilenced
        val wasTaken = controller.micTaken
        if (silenced != wasTaken) {
            val others = configs.filter { it.clientAudioSessionId != session }
                .joinToString(prefix = "[", postfix = "]") { cfg ->
                    "src=${cfg.clientAudioSource} silenced=${cfg.isClientSilenced}"
                }
            FileLogger.i("Caption", "mic silenced=$silenced others=$others")
        }
        controller.micTaken = silenced
    }
}
