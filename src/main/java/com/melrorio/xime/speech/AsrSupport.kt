/*
 * Converts recordings to text through an online recognition service and maps catalog entries to
 * local ASR model descriptors. transcribe first normalizes the URL with endpoint and builds auth
 * headers with headers and resourceId. A flash URL then gets one JSON POST with base64 WAV audio.
 * Any other URL opens a WebSocket, sends a gzip-framed config and then all the PCM in one frame,
 * and blocks on a latch while the listener decodes server frames with parse and resultText.
 * Failures on either path become short messages through connectError, frameError, errorText and
 * shorten, and are thrown by error().
 */
package com.melrorio.xime.speech

import com.melrorio.xime.model.ModelInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.Base64
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONArray
import org.json.JSONObject

internal object AsrSupport {
    @Volatile var warmBackend: OfflineAsrBackend? = null

    fun endpoint(url: String): String {
        val trimmed = url.trim().trimEnd('/')
        // substringAfter returns the whole string when there is no "://", so a bare host passes
        // through unchanged.
        val hostAndPath = trimmed.substringAfter("://", trimmed)
        if (isFlash(trimmed)) {
            return if (trimmed.startsWith("http://", true) || trimmed.startsWith("https://", true)) {
                trimmed
            } else {
                "https://$hostAndPath"
            }
        }
        val scheme = if (trimmed.startsWith("ws://", true) || trimmed.startsWith("http://", true)) "ws" else "wss"
        return if (hostAndPath.contains('/')) "$scheme://$hostAndPath" else "$scheme://$hostAndPath/api/v3/sauc/bigmodel_nostream"
    }

    fun isVolcengine(url: String): Boolean {
        val value = url.trim().lowercase(Locale.ROOT)
        // Any ws or wss URL counts no matter its host.
        return value.startsWith("wss://") || value.startsWith("ws://") || value.contains("openspeech.bytedance.com")
    }

    /**
     * This is a case-insensitive substring test, so the marker may sit anywhere in the URL.
     */
    fun isFlash(url: String): Boolean = url.lowercase(Locale.ROOT).contains("/recognize/flash")

    /**
     * A new object is built on each call because the flash path changes its audio section. It
     * describes 16 kHz, 16-bit, mono raw PCM.
     */
    fun requestJson(): JSONObject = JSONObject()
        .put("user", JSONObject().put("uid", "cyime"))
        .put("audio", JSONObject().put("format", "pcm").put("codec", "raw").put("rate", 16_000).put("bits", 16).put("channel", 1))
        .put("request", JSONObject().put("model_name", "bigmodel").put("enable_itn", true).put("enable_punc", true).put("result_type", "full"))

    /**
     * With an app key, both the app key and the access key are sent. Without one, the access key
     * goes alone under a single header. The same request id also serves as the connect id, and
     * neither id is trimmed.
     */
    fun headers(appKey: String, accessKey: String, resourceId: String, requestId: String): Map<String, String> {
        val out = linkedMapOf<String, String>()
        if (appKey.isNotBlank()) {
            out["X-Api-App-Key"] = appKey.trim()
            out["X-Api-Access-Key"] = accessKey.trim()
        } else {
            out["X-Api-Key"] = accessKey.trim()
        }
        out["X-Api-Resource-Id"] = resourceId
        out["X-Api-Request-Id"] = requestId
        out["X-Api-Connect-Id"] = requestId
        return out
    }

    fun resourceId(configured: String, url: String): String {
        val value = configured.trim()
        // A configured value is used only when it starts with "volc." (any case). A blank or other
        // value silently falls back to a default chosen by URL type.
        return when {
            value.startsWith("volc.", true) -> value
            isFlash(url) -> "volc.bigasr.auc_turbo"
            else -> "volc.seedasr.sauc.duration"
        }
    }

    fun transcribe(
        client: OkHttpClient,
        url: String,
        appKey: String,
        accessKey: String,
        resourceId: String,
        pcm: ByteArray,
        httpError: (Int, String?) -> String,
    ): String {
        val normalizedUrl = endpoint(url)
        // isFlash and resourceId read the normalized URL, not the raw one. Each call gets a fresh
        // UUID.
        val requestHeaders = headers(appKey, accessKey, resourceId(resourceId, normalizedUrl), UUID.randomUUID().toString())
        if (isFlash(normalizedUrl)) {
            val body = requestJson().apply {
                // The audio is sent inline as base64 of a WAV built from the PCM, so the format
                // changes to wav and the codec field is dropped.
                getJSONObject("audio")
                    .put("data", Base64.getEncoder().encodeToString(OnlineSpeechApi.wav(pcm)))
                    .put("format", "wav")
                    .remove("codec")
            }.toString().toRequestBody("application/json".toMediaType())
            client.newCall(Request.Builder().url(normalizedUrl).apply { requestHeaders.forEach { (key, value) -> header(key, value) } }
                .header("X-Api-Sequence", "-1").method("POST", body).build()).execute().use { response ->
                val responseText = response.body?.string().orEmpty()
                // A body that is not JSON yields null, so the HTTP check below still runs and
                // falls back to the header message.
                val responseJson = runCatching { JSONObject(responseText) }.getOrNull()
                val apiMessage = response.header("X-Api-Message")
                // The message comes from the X-Api-Message header, then from a non-blank JSON
                // message field, else it is null.
                if (!response.isSuccessful) error(httpError(response.code, apiMessage ?: responseJson?.optString("message")?.takeIf { it.isNotBlank() }))
                val statusCode = response.header("X-Api-Status-Code")?.toLongOrNull()
                // This status gives an empty transcript instead of an error. Any other status
                // except 20000000 fails through errorText, and a missing status header is
                // accepted.
                if (statusCode == 20_000_003L) return ""
                if (statusCode != null && statusCode != 20_000_000L) error(errorText(statusCode, apiMessage))
                return resultText(responseJson) ?: error("接口返回的格式看不懂")
            }
        }
        // These values are shared between the listener callbacks and this caller. The latch orders
        // the listener's writes before the reads that follow await.
        val done = CountDownLatch(1)
        var text: String? = null
        var failure: String? = null
        var partial = ""

        // Records the outcome only once and releases the waiting caller.
        fun finish(value: String?, message: String?) {
            if (done.count == 0L) return
            text = value
            failure = message
            done.countDown()
        }

        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The config goes as type 1 with no flags and serialization 1. The whole recording
                // follows as one type-2 frame with flags 2, the same bit that parse reads as last.
                webSocket.send(frame(1, requestJson().toString().toByteArray(), 0, 1).toByteString())
                webSocket.send(frame(2, pcm, 2, 0).toByteString())
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                val serverFrame = parse(bytes.toByteArray())
                // A frame that carries an error code ends the session with a failure built from
                // its message.
                if (serverFrame.code != null) {
                    finish(null, frameError(serverFrame))
                    webSocket.close(1000, null)
                    return
                }
                // Each frame with result text replaces partial. A frame without text keeps the
                // previous value.
                resultText(serverFrame.json)?.let { partial = it }
                // Only the last-flagged frame delivers partial, which stays empty if no frame had
                // any text.
                if (serverFrame.last) {
                    finish(partial, null)
                    webSocket.close(1000, null)
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // A close before the last frame is a failure, as in the streaming call.
                finish(null, "服务器断开了连接")
                webSocket.close(1000, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // After a result has been recorded, finish ignores this call.
                finish(null, connectError(response, httpError))
            }
        }
        val request = Request.Builder().url(normalizedUrl).apply { requestHeaders.forEach { (key, value) -> header(key, value) } }.build()
        val webSocket = client.newWebSocket(request, listener)
        // Waits up to 25 seconds. On timeout the socket is cancelled and the call throws, so a
        // late callback never reaches the caller.
        if (!done.await(25_000, TimeUnit.MILLISECONDS)) {
            webSocket.cancel()
            error("等识别结果超时")
        }
        // A failure takes precedence over text. On success a null text becomes empty and the
        // result is trimmed.
        failure?.let { error(it) }
        return text.orEmpty().trim()
    }

    fun connectError(response: Response?, httpError: (Int, String?) -> String): String {
        // 101 is the WebSocket upgrade status, so like a null response it carries no HTTP error to
        // report.
        if (response == null || response.code == 101) return "连不上服务器"
        val responseText = runCatching { response.body?.string() }.getOrNull().orEmpty()
        // The message comes from the X-Api-Message header, then from the first non-blank error,
        // message or msg field of a JSON body, then from the raw body unless it contains '<',
        // which excludes HTML pages. It is shortened before httpError formats it.
        val message = response.header("X-Api-Message")
            ?: runCatching { JSONObject(responseText) }.getOrNull()?.let { json ->
                listOf("error", "message", "msg").map { json.optString(it) }.firstOrNull { it.isNotBlank() }
            }
            ?: responseText.trim().takeIf { it.isNotEmpty() && !it.contains('<') }
        return httpError(response.code, message?.let { shorten(it) })
    }

    fun frameError(frame: VolcengineSpeechApi.ServerFrame): String {
        // Uses the same field order as connectError. A frame without JSON falls back to its
        // plain-text message.
        val message = frame.json?.let { json ->
            listOf("error", "message", "msg").map { json.optString(it) }.firstOrNull { it.isNotBlank() }
        } ?: frame.message
        return errorText(frame.code, message)
    }

    /** The PCM of a recording file: the samples after a RIFF/WAV header, or the whole file when it is raw PCM. */
    fun pcmSamples(audio: File): ByteArray {
        val bytes = audio.readBytes()
        // The header is taken to be exactly 44 bytes. A file shorter than that, or without a RIFF
        // tag, is returned whole.
        return if (bytes.size >= 44 && String(bytes, 0, 4, Charsets.US_ASCII) == "RIFF") bytes.copyOfRange(44, bytes.size) else bytes
    }

    /** Records a streaming outcome once (the first wins) and releases the waiting caller. */
    fun streamFinish(done: CountDownLatch, text: Ref.ObjectRef<String>, failure: Ref.ObjectRef<String>, value: String?, message: String?) {
        // Locking on the latch stops two callbacks from both passing the count check. The Ref
        // holders let listener code write into cells that the caller reads.
        synchronized(done) {
            if (done.count == 0L) return
            text.element = value
            failure.element = message
            done.countDown()
        }
    }

    /**
     * Unknown ids default to zh and transducer. The Japanese zipformer ids get epoch-named
     * encoder, decoder and joiner files. The others get an int8 encoder and joiner, with a decoder
     * chosen by id.
     */
    fun toAsrModelInfo(info: ModelInfo): AsrModelManager.AsrModelInfo {
        val version = info.resolvedVersion()
        val id = info.id
        val files = info.files.map { it.name }
        val japaneseZipformer = SpeechModelCatalog.isJapaneseZipformer(id)
        // For example, the int8 id gives "encoder-epoch-99-avg-1.int8.onnx" and the fp32 id gives
        // "encoder-epoch-99-avg-1.onnx".
        val suffix = if (id == "zipformer-ja-reazonspeech-int8") ".int8.onnx" else ".onnx"
        val language = when (id) {
            "paraformer-zh-en-int8" -> "zh-en"
            "zipformer-ja-reazonspeech-fp32" -> "ja"
            "zipformer-ja-reazonspeech-int8" -> "ja"
            "sensevoice-multilingual-int8" -> "auto"
            else -> "zh"
        }
        val modelType = when (id) {
            "paraformer-zh-en-int8" -> "paraformer"
            "zipformer-ja-reazonspeech-fp32" -> "offline-transducer"
            "zipformer-ja-reazonspeech-int8" -> "offline-transducer"
            "sensevoice-multilingual-int8" -> "sensevoice"
            else -> "transducer"
        }
        val encoder = if (japaneseZipformer) "encoder-epoch-99-avg-1$suffix" else "encoder.int8.onnx"
        val decoder = if (japaneseZipformer) {
            "decoder-epoch-99-avg-1$suffix"
        } else if (id == "paraformer-zh-en-int8") {
            "decoder.int8.onnx"
        } else {
            "decoder.onnx"
        }
        val joiner = if (japaneseZipformer) "joiner-epoch-99-avg-1$suffix" else "joiner.int8.onnx"
        // Size and archive URL come from the resolved version when there is one. Otherwise the
        // size falls back to the entry's own and the URL to empty.
        return AsrModelManager.AsrModelInfo(
            id,
            SpeechModelSelection.displayName(id) ?: info.name,
            info.description,
            language,
            if (version != null) version.size else info.size,
            info.resolvedVersion()?.archiveUrl.orEmpty(),
            modelType,
            files,
            encoder,
            decoder,
            joiner,
        )
    }

    // Header bytes: protocol version/header size, message type/flags, serialization/gzip, reserved.
    fun frame(messageType: Int, payload: ByteArray, flags: Int, serialization: Int): ByteArray {
        // Every payload is gzipped and the compression nibble is fixed at 1. After the four header
        // bytes come a big-endian 4-byte size and the compressed bytes. For example, type 1 with
        // flags 0 and serialization 1 gives header bytes 0x11, 0x10, 0x11, 0x00.
        val compressed = ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(payload) } }.toByteArray()
        return ByteBuffer.allocate(8 + compressed.size)
            .put(byteArrayOf(0x11, ((messageType shl 4) or flags).toByte(), ((serialization shl 4) or 0x01).toByte(), 0))
            .putInt(compressed.size).put(compressed).array()
    }

    fun parse(payload: ByteArray): VolcengineSpeechApi.ServerFrame {
        require(payload.size >= 4) { "帧太短" }
        // The low nibble of byte 0 counts 4-byte words, so 0x11 means a 4-byte header.
        val headerBytes = (payload[0].toInt() and 0x0F) * 4
        val flags = payload[1].toInt()
        val messageType = (flags shr 4) and 0x0F
        val header1 = payload[2].toInt()
        val serialization = (header1 shr 4) and 0x0F
        val compression = header1 and 0x0F
        val body = ByteBuffer.wrap(payload, headerBytes, payload.size - headerBytes)
        // Each optional field is read in order, and only when it is present: a sequence if flag
        // bit 0 is set, an error code for type 0x0F read as unsigned, then a size clamped to the
        // bytes left. A truncated frame therefore yields a shorter payload instead of an
        // exception.
        val sequence = if ((flags and 0x01) != 0 && body.remaining() >= 4) body.int else null
        val errorCode = if (messageType == 0x0F && body.remaining() >= 4) body.int.toLong() and 0xFFFF_FFFFL else null
        val rawSize = if (body.remaining() >= 4) body.int.coerceIn(0, body.remaining()) else 0
        val rawPayload = ByteArray(rawSize).also { body.get(it) }
        // If gzip fails, decoded is null and the raw bytes are used as the text.
        val decoded = if (compression == 0x01 && rawPayload.isNotEmpty()) {
            runCatching { GZIPInputStream(ByteArrayInputStream(rawPayload)).use { it.readBytes() } }.getOrNull()
        } else null
        val text = String(decoded ?: rawPayload, Charsets.UTF_8)
        // JSON parsing is tried when serialization is 1 or the text starts like an object. The
        // plain message is kept only when there is no JSON and the text is not blank. Flag bit 1
        // sets last.
        val json = if (serialization == 0x01 || text.trimStart().startsWith("{")) runCatching { JSONObject(text) }.getOrNull() else null
        return VolcengineSpeechApi.ServerFrame(messageType, (flags and 0x02) != 0, sequence, errorCode, json, text.trim().takeIf { json == null && it.isNotEmpty() })
    }

    fun resultText(root: JSONObject?): String? {
        // result may be an object or an array, in which case its first element is used. If there
        // is neither, the method returns null.
        val result = root?.optJSONObject("result") ?: root?.opt("result").let { it as? JSONArray }?.optJSONObject(0) ?: return null
        result.optString("text").trim().takeIf { it.isNotEmpty() }?.let { return it }
        // Utterance texts are joined with no separator. A result that has neither text nor
        // utterances gives an empty string.
        val utterances = result.optJSONArray("utterances") ?: return ""
        return buildString { for (index in 0 until utterances.length()) append(utterances.optJSONObject(index)?.optString("text").orEmpty()) }
    }

    fun errorText(code: Long?, message: String?): String {
        val known = when (code) {
            45_000_001L -> "请求参数不对"
            45_000_002L -> "录音是空的"
            45_000_081L -> "等音频超时"
            45_000_151L -> "音频格式不对"
            55_000_031L -> "服务器忙"
            else -> if (code != null && code / 10_000_000L == 5L) "服务器出错" else "接口报错"
        }
        val tag = code?.let { "($it)" }.orEmpty()
        // For example, code 45000002 with message "x" gives the empty-recording text, then
        // "(45000002)", then a full-width colon and "x".
        return if (message == null) "$known$tag" else "$known$tag：${shorten(message)}"
    }

    fun shorten(value: String): String {
        // Runs of whitespace collapse to one space. Text over 60 characters is cut to 60 plus an
        // ellipsis, so the result is at most 61 characters.
        val text = Pattern.compile("\\s+").matcher(value).replaceAll(" ").trim()
        return if (text.length > 60) text.take(60) + "…" else text
    }
}
