package com.melrorio.xime.speech

/** What happens to other apps' media while the microphone is open (setting stt_other_audio). */
enum class VoiceOtherAudio(val id: String, val label: String) {
    OFF("off", "不处理"),
    DUCK("duck", "压低音量"),
    PAUSE("pause", "暂停播放"),
    ;

    companion object {
        fun fromId(id: String?): VoiceOtherAudio = entries.firstOrNull { it.id == id } ?: PAUSE
    }
}
