/*
 * Turns a recording into text through an online recognizer and reports it through the callbacks.
 * start resets the shared audio buffer and opens a live session only for a Volcengine streaming
 * endpoint. processAudioChunk buffers every chunk and also streams gzip packets to that session.
 * stop then either finishes the session or sends the whole buffer at once, and if that fails it
 * replays the same bytes through a local engine.
 */
package com.melrorio.xime.speech

import android.content.Context
import com.melrorio.xime.settings.InputLanguage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Locale
import java.util.zip.GZIPOutputStream

/**
 * 在线语音识别后端。
 *
 * 在线识别失败时，本次改用本地模型兜底；本地模型也没能识别，就只报一句错误。
 * 录音缓冲由 [audio] 自身加锁，流式会话的发送由 [live] 的锁护持。
 */
class OnlineApiAsrBackend(
    private val context: Context,
    /** 在线识别失败时取的本地兜底引擎 */
    private val localFallback: () -> AsrBackend,
    private val onNotice: (String) -> Unit,
) : AsrBackend {

    private var onResult: ((String) -> Unit)? = null
    private var onPartial: ((String) -> Unit)? = null
    private var onState: ((RecognitionState) -> Unit)? = null
    private var onError: ((String) -> Unit)? = null

    private val audio = ByteArrayOutputStream()
    /**
     * Streaming session for the current recording, or null when the endpoint does not stream; stop
     * and cancel clear it, after which chunks only go into audio.
     */
    @Volatile private var live: VolcengineSpeechApi.LiveSession? = null
    private var language = InputLanguage.CHINESE

    /**
     * Set to true after an online result and false after a local fallback result, so callers know
     * whether the text already carries punctuation.
     */
    @Volatile private var keepsPunctuation = false
    override fun getResultKeepsPunctuation() = keepsPunctuation

    // 收尾等待上限 30 秒
    override fun getFinishTimeoutMs() = 30_000L

    override fun setCallbacks(
        onResult: ((String) -> Unit)?,
        onPartial: ((String) -> Unit)?,
        onState: ((RecognitionState) -> Unit)?,
        onError: ((String) -> Unit)?,
    ) { this.onResult = onResult; this.onPartial = onPartial; this.onState = onState; this.onError = onError }

    override fun canContinueIn(language: InputLanguage) = language != InputLanguage.UNSPECIFIED

    override fun initialize() = OnlineSpeechApi.isConfigured(context)

    override fun initialize(language: InputLanguage) = OnlineSpeechApi.isConfigured(context)

    override fun start(language: InputLanguage): Boolean {
        this.language = language
        synchronized(audio) { audio.reset() }
        live?.cancel()
        // 边录边识别：配置适用于火山 sauc/bigmodel 流式接口时开流式会话，一说话就实时出字；否则录完一次性识别
        val config = OnlineSpeechApi.config(context)
        val apiKey = config.apiKey
        // Streaming needs no custom body template and a non-blank key made only of non-space
        // printable ASCII characters, on a Volcengine base URL that is not the flash variant.
        live = if (config.bodyTemplate.isBlank() && apiKey.isNotBlank() && apiKey.all { it in '!'..'~' } &&
            AsrSupport.isVolcengine(config.baseUrl) && !AsrSupport.isFlash(config.baseUrl)
        ) {
            val endpoint = AsrSupport.endpoint(config.baseUrl)
            val path = endpoint.substringAfter("://", endpoint).substringAfter('/', "")
            val normalized = path.substringBefore('?', path).trimEnd('/').lowercase(Locale.ROOT)
            if (normalized.endsWith("sauc/bigmodel") || normalized.endsWith("sauc/bigmodel_async")) {
                VolcengineSpeechApi.LiveSession(
                    OnlineSpeechApi.client,
                    config.baseUrl, config.appId, config.apiKey, config.model,
                    OnlineSpeechApi::httpError,
                ) { onPartial?.invoke(it) }
            } else {
                null
            }
        } else {
            null
        }
        onState?.invoke(RecognitionState.LISTENING)
        return true
    }

    override fun processAudioChunk(samples: ByteArray) {
        // Every chunk is kept, so stop can still send or replay the whole recording even when
        // streaming is used.
        synchronized(audio) { audio.write(samples) }
        val session = live ?: return
        if (samples.isEmpty() || session.ended.get()) return
        synchronized(session.lock) {
            if (session.lastSent) return
            session.connect()
            // 逐块压缩发送，每块 6400 字节
            session.pending.write(samples)
            // Sending starts only once more than 6400 bytes are pending, and the loop's strict >
            // keeps a full 6400-byte tail for later. Example: 10000 pending bytes send one packet
            // and write 3600 back; 12800 bytes send one packet and keep 6400.
            if (session.pending.size() <= 6400) return // 不足一块，攒着
            val data = session.pending.toByteArray()
            session.pending.reset()
            var off = 0
            while (data.size - off > 6400) {
                val chunk = data.copyOfRange(off, off + 6400)
                val gz = ByteArrayOutputStream().also { o ->
                    GZIPOutputStream(o).use { it.write(chunk) }
                }.toByteArray()
                // Packet layout: a 4-byte header, the gzip length as a big-endian int, then the
                // gzip bytes.
                session.send(
                    ByteBuffer.allocate(8 + gz.size)
                        .put(byteArrayOf(0x11, 0x20, 0x01, 0)) // 普通音频包头
                        .putInt(gz.size).put(gz).array(),
                )
                off += 6400
            }
            session.pending.write(data, off, data.size - off)
        }
    }

    override fun stop() {
        // The snapshot and the reset happen under one lock, so no chunk is lost or counted twice
        // between them.
        val bytes = synchronized(audio) { audio.toByteArray().also { audio.reset() } }
        val session = live
        live = null
        // With no audio there is nothing to recognize, so the session is dropped and the state
        // returns to IDLE with no result.
        if (bytes.isEmpty()) {
            session?.cancel()
            onState?.invoke(RecognitionState.IDLE)
            return
        }
        onState?.invoke(RecognitionState.PROCESSING)
        val cloud = if (session != null) {
            try { Result.success(session.finish()) } catch (e: Throwable) { Result.failure(e) }
        } else {
            OnlineSpeechApi.transcribe(context, bytes, language)
        }
        cloud.onSuccess {
            keepsPunctuation = true // 在线识别结果带标点，原样上屏
            onResult?.invoke(it); onState?.invoke(RecognitionState.IDLE)
        }.onFailure { cloudError ->
            // 在线识别失败 → 改用本地模型把这段语音也识别了
            val local = try { localFallback() } catch (_: Throwable) { null }
            var localText: String? = null
            if (local != null) try {
                var t: String? = null
                // The local result lands in t; the local engine's state and error callbacks do
                // nothing, so its progress never reaches this backend's listeners.
                local.setCallbacks({ t = it }, null, {}, {})
                if (local.initialize(language) && local.start(language)) {
                    // The recording is replayed in 3200-byte pieces with a shorter last piece; for
                    // example, 7000 bytes become 3200, 3200 and 600.
                    bytes.asList().windowed(3200, 3200, true).forEach { local.processAudioChunk(it.toByteArray()) }
                    local.stop()
                    keepsPunctuation = false
                    onResult?.invoke(t ?: ""); onState?.invoke(RecognitionState.IDLE)
                    // A non-null localText marks the fallback as done even when the text is empty;
                    // otherwise both failures are reported as ERROR.
                    localText = t ?: ""
                }
            } catch (_: Exception) {
            } finally { try { local.release() } catch (_: Throwable) {} }
            if (localText != null) {
                onNotice("在线语音没识别出来（${cloudError.message}），这次已改用本地模型")
            } else {
                onError?.invoke("在线语音：${cloudError.message}；本地模型也没能识别")
                onState?.invoke(RecognitionState.ERROR)
            }
        }
    }

    override fun cancel() {
        live?.cancel()
        live = null
        synchronized(audio) { audio.reset() }
        onState?.invoke(RecognitionState.IDLE)
    }

    override fun release() = cancel()
}
