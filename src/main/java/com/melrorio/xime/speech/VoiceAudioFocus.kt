/*
 * Quiets other apps' media while the microphone is open, either by lowering the music stream
 * volume or by taking transient exclusive audio focus, and mutes the music stream when focus is
 * refused. Callers pair acquire and release per owner object. Only the acquire that adds the first
 * owner acts, and only the release that empties the set calls restore. Mute and duck state is
 * written to settings so the constructor can undo it after a crash. All state changes, including
 * the delayed checks posted to the main looper, run under one lock.
 */
package com.melrorio.xime.speech

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.FileLogger

/**
 * 开麦时处理别的应用正在播放的媒体声音（[VoiceOtherAudio]）：压低媒体音量、申请焦点让播放器暂停，
 * 拿不到焦点时静音媒体流。
 *
 * [acquire] 动手，[release] 把焦点和音量还回去。多个会话按 [Any] 引用计数：
 * 第一个 [acquire] 做动作、最后一个 [release] 才 [restore]。
 * 所有状态改动在 [lock] 内，一个会话的 restore 不会和另一会话的 acquire 交叉。
 */
class VoiceAudioFocus(private val context: Context) {

    /**
     * Nullable cast: if the service is missing, every audio step is skipped through ?. or the
     * early return in acquire.
     */
    private val audio by lazy { context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager }
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    // 持有中的会话；为空后才把媒体放回去。
    private val owners = HashSet<Any>()

    // 我们拿着的焦点；归还时要用。
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Set only after muteMusic issued its own mute, so restore never unmutes a mute the user set.
     */
    private var mutedMusic = false

    // duck：-1 表示本会话没压媒体音量。[restore] 只在音量没被用户调高时写回原值。
    private var volumeBefore = -1
    /**
     * The level the system reported after lowering; volumeLoweredMax is the highest level still
     * counted as ours.
     */
    private var volumeLowered = -1
    private var volumeLoweredMax = -1

    init {
        // 崩溃恢复：进程可能在我们静音或压低后死掉、从未走到 release()。落盘的标志还在，
        // 就在构造时再恢复一次——否则媒体会一直静音或停在压低的音量。
        // 报错只警告——正常情况下两个标志都未置，这里是空操作。
        try {
            // True means an earlier mute was never undone, so the stream is unmuted and the flag
            // cleared.
            if (context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("stt_music_muted_by_voice", false)) {
                audio?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
                SettingsPreferences.setSttMusicMutedByVoice(context, false)
            }
            val preVolume = context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .getInt("stt_music_volume_before_voice", -1)
            // -1 means nothing is saved; a saved 12 puts the music stream back to 12 whatever its
            // current level.
            if (preVolume >= 0) {
                audio?.setStreamVolume(AudioManager.STREAM_MUSIC, preVolume, 0)
                SettingsPreferences.setSttMusicVolumeBeforeVoice(context, -1)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Restoring media volume failed", e)
        }
    }

    /** 以 [owner] 身份调用一次。引用计数：只有 0→1 才动作；出错只警告。 */
    fun acquire(owner: Any) {
        synchronized(lock) {
            // add returns false for an owner already held, so a repeated acquire is a no-op. The
            // owner stays added even when a later step returns early, so release must still be
            // called.
            if (!owners.add(owner) || owners.size > 1) return // 已持有，或已有别的会话在持有
            try {
                val mode = SettingsPreferences.getSttOtherAudio(context)
                if (mode == VoiceOtherAudio.OFF) return
                val am = audio ?: return
                // 只在别的应用正在播放时才压/暂停——没声就别动系统焦点
                if (!am.isMusicActive) {
                    FileLogger.w(TAG, "mode=${mode.id}: no media playing at mic start, nothing to quiet")
                    return
                }
                when (mode) {
                    VoiceOtherAudio.DUCK -> lowerMusic(am)
                    else -> {
                        // 申请瞬时独占焦点，让播放器自行暂停；由 release()→restore() 归还。
                        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                            .setAudioAttributes(AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ASSISTANT)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build())
                            .setOnAudioFocusChangeListener { /* 焦点变化不处理 */ }
                            .build()
                        // Stored only when granted, so restore abandons only a request that was
                        // actually granted.
                        if (am.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            focusRequest = request
                            FileLogger.w(TAG, "pause: focus granted")
                            // 约 800ms 后核对：焦点仍在我们手里而媒体还在播，记一笔
                            mainHandler.postDelayed({
                                synchronized(lock) {
                                    // Identity check: once restore clears focusRequest, or a newer
                                    // request replaces it, this check does nothing.
                                    if (focusRequest !== request || audio?.isMusicActive != true) return@synchronized
                                    FileLogger.w(TAG, "pause: focus ceded yet media still active, playback that'll hit the mic")
                                }
                            }, 800L)
                        } else {
                            // 拿不到焦点就直接静音媒体流，歌就必须停。
                            FileLogger.w(TAG, "pause: focus refused, muting media instead")
                            muteMusic(am)
                        }
                    }
                }
            } catch (e: Exception) {
                FileLogger.w(TAG, "Quieting other audio failed", e)
            }
        }
    }

    /** ducking：把媒体音量降到原来的 1/3（至少 1）并落盘原值；只压音量，不要焦点。 */
    private fun lowerMusic(am: AudioManager) {
        // No change and no saved level here, so restore has nothing to undo for this duck.
        if (am.isVolumeFixed || am.isStreamMute(AudioManager.STREAM_MUSIC)) {
            FileLogger.w(TAG, "duck: media volume fixed or muted, left alone")
            return
        }
        val cur = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Example: 15 gives 5, 2 gives 1, and 1 gives 1, which is not below cur, so it returns
        // without saving.
        val target = maxOf(1, cur / 3)
        if (cur <= 0 || target >= cur) return
        // Saved before the volume changes, so a crash in between still leaves a value for the
        // constructor.
        SettingsPreferences.setSttMusicVolumeBeforeVoice(context, cur)
        am.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
        volumeBefore = cur
        // 记下系统实际设成的那档；音量没变就按请求值算。
        val set = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Example: asked for 5 and the system set 4, so volumeLowered is 4 and volumeLoweredMax is
        // 5.
        volumeLowered = if (set != cur) set else target
        volumeLoweredMax = maxOf(target, volumeLowered)
        // 约 600ms 后再读一次：音量若被抬到原值以下的更高档，把它算进压低的上限，
        // 免得 restore 误判为用户改过音量。
        mainHandler.postDelayed({ synchronized(lock) { if (volumeBefore == cur) {
            // Runs only while volumeBefore still holds this cur. Example: from 15 lowered to 5 and
            // read back as 7, the max becomes 7, so restore still counts 7 as ours. Read errors
            // are ignored.
            try { audio?.let { val c = it.getStreamVolume(AudioManager.STREAM_MUSIC); if (c < cur && c > volumeLoweredMax) volumeLoweredMax = c } } catch (_: Exception) {}
        } } }, 600L)
        if (volumeLowered != target) FileLogger.w(TAG, "duck: asked $cur -> $target, system set $volumeLowered")
        else FileLogger.w(TAG, "duck: media volume $cur -> $target")
    }

    /** 拿不到焦点时：静音媒体流、通话/通知不动，并落盘标志供 [restore] 解除（崩溃后构造时也会解除）。 */
    private fun muteMusic(am: AudioManager) {
        if (am.isVolumeFixed || am.isStreamMute(AudioManager.STREAM_MUSIC)) {
            FileLogger.w(TAG, "media volume fixed or already muted, left alone")
            return // 已有的静音不是我们做的，不去动它
        }
        // 静音前先把标志落盘，崩溃也恢复得了
        SettingsPreferences.setSttMusicMutedByVoice(context, true)
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
        mutedMusic = true
        // 核对系统是否真的静音了
        if (!am.isStreamMute(AudioManager.STREAM_MUSIC)) FileLogger.w(TAG, "system did not mute media")
    }

    /** 以 [owner] 身份停止时调用一次；最后一个 owner 释放时才 [restore]。 */
    fun release(owner: Any) {
        synchronized(lock) {
            // An unknown or already-released owner is ignored, so a double release cannot restore
            // early.
            if (!owners.remove(owner)) return
            if (owners.isEmpty()) restore()
        }
    }

    /** 归还暂停焦点、解除静音、把压低的媒体音量放回去。在调用方的 [lock] 内运行。 */
    private fun restore() {
        val focus = focusRequest
        // Cleared before abandoning, so the delayed check in acquire sees a mismatch and a second
        // restore finds nothing to abandon.
        focusRequest = null
        if (focus != null) {
            try {
                val am = audio
                am?.abandonAudioFocusRequest(focus) // 还焦点；是否恢复播放由播放器决定
                FileLogger.i(TAG, "pause: focus given back; resuming is up to the player")
            } catch (e: Exception) { FileLogger.w(TAG, "Abandoning audio focus failed", e) } // 还焦点失败别拖垮 restore
        }
        if (mutedMusic) {
            // Cleared first. If unmuting throws, the saved flag stays true and the next
            // constructor unmutes.
            mutedMusic = false
            try {
                audio?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
                SettingsPreferences.setSttMusicMutedByVoice(context, false)
            } catch (e: Exception) {
                Log.w(TAG, "Restoring media volume failed", e)
            }
        }
        // duck：当前音量不高于压低时的上限才写回原值；更高说明用户调过，不动。
        val before = volumeBefore
        if (before >= 0) {
            // Example: from 15 lowered to 5, max 7. Current 6 restores 15. Current 9 is taken as
            // the user's change and left alone.
            val lowerGuard = maxOf(volumeLowered, volumeLoweredMax)
            // Reset before the try, so a failure cannot leave stale duck state for the next
            // acquire.
            volumeBefore = -1; volumeLowered = -1; volumeLoweredMax = -1
            try {
                val am = audio
                val cur = am?.getStreamVolume(AudioManager.STREAM_MUSIC)
                if (am != null && cur != null && cur <= lowerGuard) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, before, 0)
                    FileLogger.w(TAG, "duck: media volume $cur -> $before restored")
                } else FileLogger.w(TAG, "duck: media volume is $cur (lowered $lowerGuard), user changed it, left alone")
                // Cleared whether the volume was restored or left alone. It is skipped only when
                // an exception is thrown.
                SettingsPreferences.setSttMusicVolumeBeforeVoice(context, -1) // 清掉落盘的原音量
            } catch (e: Exception) { Log.w(TAG, "Restoring media volume failed", e) }
        }
    }

    private companion object {
        const val TAG = "VoiceAudioFocus"
    }
}
