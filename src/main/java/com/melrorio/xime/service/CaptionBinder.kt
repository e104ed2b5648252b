/*
 * Implements a binder service that starts, feeds, stops and cancels one caption recognition
 * session per client token, and edits the shared speaker tracker on request. onTransact turns
 * transaction codes 1 to 16 into calls on the interface methods, reading arguments in parcel order
 * and writing any result after writeNoException. Session ownership lives in the service's arbiter
 * and is read and changed here under arbiter.engine.stateLock. A captionGeneration counter lets an
 * outdated start avoid clearing or reporting on a newer session. Speaker edits lock the tracker,
 * and remembered voices are written under the KnownVoices lock as little-endian float files plus
 * an index.
 */
package com.melrorio.xime.service

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock

import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.caption.KnownVoices
import com.melrorio.xime.speech.caption.SpeakerTracker
import com.melrorio.xime.util.FileLogger

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 字幕服务的 Binder 实现：字幕识别会话的启停，以及说话人的合并、命名、记住与遗忘。
 */
class CaptionBinder(private val service: AsrInferenceService) : Binder(), ICaptionService {
    /** The dispatch of the caption session started last: the audio pushed goes to it too. */
    @Volatile private var dispatch: CaptionDispatch? = null

    /**
     * Registers this object under DESCRIPTOR, so a caller in the same process that asks
     * queryLocalInterface for that descriptor gets this instance directly instead of a parcelling
     * proxy.
     */
    init {
        attachInterface(this, DESCRIPTOR)
    }

    override fun asBinder(): IBinder = this

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Codes in the user range must start with the caller's interface token; enforceInterface
        // throws when it does not match. INTERFACE_TRANSACTION lies outside this range, so it is
        // answered without that check.
        if (code in 1..0xffffff) data.enforceInterface(DESCRIPTOR)
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply!!.writeString(DESCRIPTOR); return true
        }
        return when (code) {
            1 -> {
                // Code 1 is the three-argument form with the model kind fixed to "zh", so the
                // parcel holds modelDir, speakerModelPath and the callback binder, in that order.
                val ret = startLanguage(data.readString()!!, "zh", data.readString()!!, ICaptionCallback.Stub.asInterface(data.readStrongBinder())!!)
                reply!!.writeNoException(); reply.writeInt(if (ret) 1 else 0); true
            }
            2 -> {
                val ret = startLanguage(data.readString()!!, data.readString()!!, data.readString()!!, ICaptionCallback.Stub.asInterface(data.readStrongBinder())!!)
                reply!!.writeNoException(); reply.writeInt(if (ret) 1 else 0); true
            }
            3 -> { push(data.readStrongBinder(), data.createByteArray()!!); reply!!.writeNoException(); true }
            4 -> { stop(data.readStrongBinder()); reply!!.writeNoException(); true }
            5 -> { cancel(data.readStrongBinder()); reply!!.writeNoException(); true }
            6 -> { val ret = mergeSpeakers(data.readInt(), data.readInt()); reply!!.writeNoException(); reply.writeInt(if (ret) 1 else 0); true }
            // The parcel carries the segment id (a long) before the speaker id, so the long is
            // read first and the values are then passed in reassignSegment's own order.
            7 -> { val s = data.readLong(); reassignSegment(data.readInt(), s); reply!!.writeNoException(); true }
            8 -> { setSpeakerIgnored(data.readInt(), data.readInt() != 0); reply!!.writeNoException(); true }
            9 -> { setSpeakerNamed(data.readInt(), data.readInt() != 0); reply!!.writeNoException(); true }
            10 -> {
                val level = data.readInt()
                val tracker = service.speakerTracker
                // 按客户端给出的档位设置说话人聚类阈值
                synchronized(tracker) {
                    // A level of zero or below selects 0.35, and any positive level selects 0.45.
                    tracker.threshold = if (level <= 0) 0.35f else 0.45f
                }
                reply!!.writeNoException(); true
            }
            11 -> { resetSpeakers(); reply!!.writeNoException(); true }
            12 -> { markSelf(data.readInt()); reply!!.writeNoException(); true }
            13 -> {
                val tracker = service.speakerTracker
                synchronized(tracker) {
                    // Code 13 removes the self speaker (id 999) and sets its windows back to -1.
                    // It then deletes the file that markSelf writes.
                    val self = tracker.speakers.remove(999)
                    if (self != null) {
                        for (w in tracker.windows) {
                            if (w.speaker == self.id) w.speaker = -1
                        }
                    }
                }
                service.selfPrintFile().delete()
                reply!!.writeNoException(); true
            }
            14 -> { val id = rememberSpeaker(data.readInt(), data.readString()!!); reply!!.writeNoException(); reply.writeInt(id); true }
            15 -> { forgetSpeaker(data.readInt()); reply!!.writeNoException(); true }
            16 -> { val held = isHeld(data.readStrongBinder()); reply!!.writeNoException(); reply.writeInt(if (held) 1 else 0); true }
            else -> super.onTransact(code, data, reply, flags)
        }
    }

    override fun startLanguage(modelDir: String, modelKind: String, speakerModelPath: String, callback: ICaptionCallback): Boolean {
        service.cancelIdleRelease()
        val generation = service.captionGeneration.incrementAndGet()
        val token = callback.asBinder()
        val arbiter = service.arbiter
        // claimCaption runs under the same lock that stop, cancel and releaseCaptionClaim use. If
        // the claim is refused, the client gets onHold(true), the held caption is resumed, and
        // nothing else is started.
        val ok = synchronized(arbiter.engine.stateLock) { arbiter.claimCaption(callback) }
        if (!ok) {
            try { callback.onHold(true) } catch (ignored: Exception) {}
            service.resumeHeldCaption()
            return false
        }
        return try {
            val resolved = AsrModelManager(service).selection(modelDir, null).let {
                // "ja" also drops punctuation, "en" only sets the language, and any other kind
                // falls back to "zh".
                when (modelKind) { "ja" -> it.copy(punctuation = null, language = "ja"); "en" -> it.copy(language = "en"); else -> it.copy(language = "zh") }
            }
            if (!resolved.ready) throw IllegalStateException("所选语音模型尚未完整下载")
            // Speaker tracking is on only when the path is non-empty and names a regular file. In
            // that case the model is loaded and the self print and known voices are seeded.
            // Otherwise tracker is null, and partial results go to onPartialResult instead of
            // onVirtualResult.
            val tracker = if (speakerModelPath.isNotEmpty() && File(speakerModelPath).isFile) {
                service.loadSpeakerModel(speakerModelPath)
                val self = service.readSelfPrint()
                if (self != null) service.speakerTracker.seedSelf(self)
                service.seedKnownVoices()
                service.speakerTracker
            } else null
            // The field is replaced before the session starts, so push can hand audio to this
            // dispatch as soon as the session accepts it.
            val dispatch = CaptionDispatch(service, generation, callback, tracker).also { this.dispatch = it }
            val t0 = SystemClock.elapsedRealtime()
            val started = service.sessions.start(
                resolved.key,
                { service.createRecognizer(resolved) },
                { partial -> if (tracker != null) dispatch.onVirtualResult(partial) else dispatch.onPartialResult(partial) },
                token,
                { service.onCaptionSessionEnded(generation) },
            )
            FileLogger.i("AsrInferenceService", "caption start ready=$started speaker=${tracker != null} totalMs=${SystemClock.elapsedRealtime() - t0}")
            if (started) {
                try {
                    // A client that dies without calling stop or cancel reaches
                    // onCaptionClientDied. If linking fails, for example because the binder is
                    // already dead, the failure is ignored.
                    token.linkToDeath(IBinder.DeathRecipient { service.onCaptionClientDied(token) }, 0)
                } catch (ignored: Exception) {}
            } else { releaseCaptionClaim(token, generation); service.scheduleRelease() }
            started
        } catch (e: LinkageError) {
            releaseCaptionClaim(token, generation)
            if (service.captionGeneration.get() == generation) { try { callback.onError("识别运行库无法加载：${e.message}") } catch (ignored: Exception) {} }
            service.scheduleRelease()
            false
        } catch (e: Exception) {
            releaseCaptionClaim(token, generation)
            FileLogger.e("AsrInferenceService", "caption start failed", e)
            if (service.captionGeneration.get() == generation) {
                try { callback.onError(e.message ?: "离线语音模型加载失败") } catch (ignored: Exception) {}
            }
            service.scheduleRelease()
            false
        }
    }

    // 仅当该客户端仍持有字幕且代次未变时释放其占用
    fun releaseCaptionClaim(token: IBinder, generation: Long) {
        val arbiter = service.arbiter
        synchronized(arbiter.engine.stateLock) {
            if (arbiter.captionOwner == token && service.captionGeneration.get() == generation) {
                arbiter.captionOwner = null
                arbiter.captionCallback = null
            }
        }
    }

    override fun push(token: IBinder, pcm: ByteArray) {
        // The session always gets the PCM, but the dispatch hears it only when the dispatch was
        // created for this same token.
        service.sessions.acceptPcm(token, pcm)
        dispatch?.takeIf { it.token == token }?.hear(pcm)
    }

    override fun stop(token: IBinder) {
        val arbiter = service.arbiter
        synchronized(arbiter.engine.stateLock) {
            if (arbiter.captionOwner == token) { arbiter.captionOwner = null; arbiter.captionCallback = null }
            // The held entry is cleared only when its owner is this token, so another client's
            // held caption survives.
            if (arbiter.held?.let { arbiter.ownerOf(it) } == token) arbiter.held = null
        }
        // scheduleRelease is handed to finish as its completion action rather than called here.
        service.sessions.finish(token) { service.scheduleRelease() }
    }

    override fun cancel(token: IBinder) {
        // The generation is bumped only when a session was actually cancelled, so generation
        // checks taken by that session no longer match.
        if (service.sessions.cancel(token)) service.captionGeneration.incrementAndGet()
        val arbiter = service.arbiter
        synchronized(arbiter.engine.stateLock) {
            if (arbiter.captionOwner == token) { arbiter.captionOwner = null; arbiter.captionCallback = null }
            if (arbiter.held?.let { arbiter.ownerOf(it) } == token) arbiter.held = null
        }
        service.scheduleRelease()
    }

    override fun isHeld(token: IBinder): Boolean {
        val arbiter = service.arbiter
        return synchronized(arbiter.engine.stateLock) {
            arbiter.held?.let { arbiter.ownerOf(it) } == token
        }
    }

    override fun mergeSpeakers(sourceId: Int, targetId: Int): Boolean {
        val tracker = service.speakerTracker
        val moved: Collection<*> = synchronized(tracker) {
            if (sourceId == targetId) return@synchronized emptyList<Any>()
            val source = tracker.speakers[sourceId] ?: return@synchronized emptyList<Any>()
            val target = tracker.speakers[targetId] ?: return@synchronized emptyList<Any>()
            target.joinedByUser = true // 标记为用户手动合并
            tracker.moveAll(source, target)
        }
        // When nothing moved, the result depends only on whether sourceId is still a speaker.
        // Merging 3 into 3, or into an unknown target, returns true if 3 exists; an unknown source
        // returns false.
        if (moved.isEmpty()) {
            val names = synchronized(tracker) { tracker.speakers.keys.toList() }
            if (sourceId !in names) return false
        }
        return true
    }
    override fun reassignSegment(speakerId: Int, segmentId: Long) {
        val tracker = service.speakerTracker
        synchronized(tracker) {
            // An unknown speaker leaves the segment map untouched. A segment with no recorded span
            // is remapped, but no windows change.
            val dst = tracker.speakers[speakerId] ?: return // 未知说话人忽略
            tracker.segmentSpeaker[segmentId] = speakerId
            val span = tracker.segmentSpan[segmentId] ?: return
            // 把该段时间范围内的窗口指派给该说话人并钉住，其声纹计入该说话人质心。
            for (w in tracker.windows) {
                // Each side allows 500 ms of slack. For span [1500, 3000], a window of 1200–2600
                // matches because 1200 >= 1000 and 2600 <= 3500.
                if (w.startMs >= span[0] - 500 && w.endMs <= span[1] + 500) {
                    w.speaker = speakerId; w.pinned = true; dst.add(w.print)
                }
            }
        }
    }
    override fun resetSpeakers() {
        val tracker = service.speakerTracker
        synchronized(tracker) {
            tracker.speakers.clear(); tracker.windows.clear(); tracker.probes.clear()
            tracker.pending.clear(); tracker.segmentSpeaker.clear(); tracker.segmentSpan.clear()
            // Ids restart at 1. Seeding runs after the lock is released, against the emptied
            // tracker.
            tracker.nextId = 1; tracker.unmatched = null
        }
        // 重新播种本人声纹与已记住的声纹。
        service.readSelfPrint()?.let { service.speakerTracker.seedSelf(it) }
        service.seedKnownVoices()
    }
    override fun setSpeakerIgnored(speakerId: Int, ignored: Boolean) {
        val tracker = service.speakerTracker
        synchronized(tracker) {
            tracker.speakers[speakerId]?.ignored = ignored
        }
    }
    override fun setSpeakerNamed(speakerId: Int, named: Boolean) {
        val tracker = service.speakerTracker
        synchronized(tracker) {
            tracker.speakers[speakerId]?.named = named
        }
    }
    override fun markSelf(speakerId: Int) {
        val tracker = service.speakerTracker
        val centroid = synchronized(tracker) {
            val sp = tracker.speakers[speakerId]
            // For an unknown speaker id, the existing self centroid (if any) is written back out.
            // If there is none, the method returns without touching the file.
            if (sp == null) { tracker.speakers[999]?.centroid } else {
                // 并入本人（999）并将本人标记为忽略
                if (speakerId != 999) {
                    val dst = tracker.speakers[999] ?: SpeakerTracker.Speaker(999).also { tracker.speakers[999] = it }
                    tracker.moveAll(sp, dst)
                    dst.ignored = true
                }
                tracker.speakers[999]?.centroid
            }
        } ?: return
        // Each float takes four little-endian bytes, so a 192-value centroid becomes 768 bytes.
        val buf = ByteBuffer.allocate(centroid.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        for (f in centroid) buf.putFloat(f)
        val file = service.selfPrintFile()
        // The bytes go to a temporary file that is then renamed over the self print, so readers
        // never see a half-written file.
        val tmp = File(file.parentFile, "self.f32.tmp")
        tmp.writeBytes(buf.array())
        tmp.renameTo(file)
    }
    override fun rememberSpeaker(speakerId: Int, name: String): Int {
        // speakerId >= 1001 为已记住的说话人；否则分配新 id（已记住或已分配的最大 id + 1，起始 1001）。
        val named = if (speakerId >= 1001) speakerId else
            synchronized(KnownVoices) { (maxOf(KnownVoices.list(service).maxOfOrNull { it.id } ?: 1000, lastNamedId) + 1).also { lastNamedId = it } }
        val tracker = service.speakerTracker
        val centroid = synchronized(tracker) {
            if (speakerId != named) {
                // If the source speaker is gone, the existing centroid under the target id is
                // used. If that is also missing, -1 is returned and nothing is written, although a
                // new id has already been counted.
                val sp = tracker.speakers[speakerId] ?: return@synchronized tracker.speakers[named]?.centroid
                var dst = tracker.speakers[named]; if (dst == null) { dst = SpeakerTracker.Speaker(named); tracker.speakers[named] = dst }; tracker.moveAll(sp, dst)
            }
            tracker.speakers[named]?.named = true
            tracker.speakers[named]?.centroid
        } ?: return -1
        synchronized(KnownVoices) { val file = File(KnownVoices.dir(service), "$named.f32")
            val buf = ByteBuffer.allocate(centroid.size * 4).order(ByteOrder.LITTLE_ENDIAN); for (f in centroid) buf.putFloat(f)
            // Tabs and newlines in the name become spaces. Any index entry with the same id is
            // dropped before the new one is appended.
            KnownVoices.replace(file, buf.array()); KnownVoices.writeIndex(service, KnownVoices.list(service).filter { it.id != named } + KnownVoices.Voice(named, name.replace('\t', ' ').replace('\n', ' '))) }
        return named
    }
    override fun forgetSpeaker(speakerId: Int) {
        synchronized(service.speakerTracker) {
            // The voice is removed from the live tracker first. Its stored file and its index
            // entry are then removed under the KnownVoices lock.
            service.speakerTracker.speakers.remove(speakerId)
        }
        synchronized(KnownVoices) {
            File(KnownVoices.dir(service), "$speakerId.f32").delete()
            val voices = KnownVoices.list(service).filter { it.id != speakerId }
            KnownVoices.writeIndex(service, voices)
        }
    }

    private companion object {
        /**
         * The same string is checked by enforceInterface and returned for INTERFACE_TRANSACTION.
         */
        private const val DESCRIPTOR = "com.melrorio.xime.service.ICaptionService"

        /** Highest remembered-speaker id handed out so far; guarded by the KnownVoices lock. */
        private var lastNamedId = 1000
    }
}
