/*
 * Sends PCM audio over a WebSocket to a streaming speech recognizer and blocks the caller until it
 * gets final text or an error. stream() takes a whole file: once the socket opens it sends a JSON
 * request frame, then fixed-size audio frames, and marks the last one with flag 2. LiveSession
 * does the same piece by piece. feed() buffers audio and sends full chunks once the socket is
 * open, and finish() sends the rest as the last frame. In both, listener callbacks record the
 * outcome and release a latch that the caller waits on for up to 25 seconds. A failure is thrown;
 * otherwise the trimmed text is returned.
 */
package com.melrorio.xime.speech

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

import org.json.JSONObject

/** 火山引擎流式语音识别。 */
object VolcengineSpeechApi : SpeechApi {

    /**
     * Payload size of each audio frame; both stream() and LiveSession.feed() slice PCM into pieces
     * of this length.
     */
    private const val CHUNK_BYTES = 6400

    override fun stream(
        endpoint: String,
        accessToken: String,
        appId: String,
        resource: String,
        audio: File,
    ): String {
        // All samples are loaded before connecting, so onOpen can slice them at once.
        val pcm = AsrSupport.pcmSamples(audio)

        val done = CountDownLatch(1)
        val text = Ref.ObjectRef<String>()
        val failure = Ref.ObjectRef<String>()
        // Holds the most recent non-empty text, so a final frame without text still reports
        // earlier results.
        val latest = Ref.ObjectRef<String>()
        val httpError: (Int, String?) -> String = OnlineSpeechApi::httpError

        val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The request frame (type 1) must go out before any audio, which is why audio is
                // sent only from onOpen.
                webSocket.send(
                    AsrSupport.frame(
                        1,
                        AsrSupport.requestJson().toString().toByteArray(Charsets.UTF_8),
                        0,
                        1,
                    ).toByteString(),
                )

                // 按固定大小切包，最后一包带结束标记
                val packets = if (pcm.isEmpty()) {
                    // Empty audio still sends one frame with flag 2, so the stream is ended.
                    listOf(AsrSupport.frame(2, pcm, 2, 0))
                } else {
                    (pcm.indices step CHUNK_BYTES).mapIndexed { index, start ->
                        val end = minOf(pcm.size, start + CHUNK_BYTES)
                        // A slice gets flag 2 when its index equals the last byte index divided by
                        // CHUNK_BYTES. For 13000 bytes the starts are 0, 6400 and 12800, and 12999
                        // / 6400 is 2, so the third slice is marked last.
                        val flags = if (index == pcm.indices.last / CHUNK_BYTES) 2 else 0
                        AsrSupport.frame(2, pcm.copyOfRange(start, end), flags, 0)
                    }
                }
                for (packet in packets) {
                    // If OkHttp refuses to queue a packet, the remaining packets are dropped and
                    // the socket is cancelled.
                    if (!webSocket.send(packet.toByteString())) {
                        AsrSupport.streamFinish(
                            done,
                            text,
                            failure,
                            null,
                            "录音太长，发不出去",
                        )
                        webSocket.cancel()
                        break
                    }
                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                // A reply that cannot be parsed ends the exchange with an error instead of
                // throwing out of the callback.
                val frame = runCatching { AsrSupport.parse(bytes.toByteArray()) }.getOrElse {
                    AsrSupport.streamFinish(done, text, failure, null, "接口返回的格式看不懂")
                    webSocket.cancel()
                    return
                }
                when (frame.type) {
                    9 -> {
                        AsrSupport.resultText(frame.json)?.takeIf { it.isNotEmpty() }?.let {
                            latest.element = it
                        }
                        // Only a frame with last set ends a successful run.
                        if (frame.last) {
                            AsrSupport.streamFinish(done, text, failure, latest.element, null)
                            webSocket.close(1000, null)
                        }
                    }

                    15 -> {
                        // Code 20000003 finishes with empty text; any other code is reported as an
                        // error.
                        if (frame.code != 20000003L) {
                            AsrSupport.streamFinish(done, text, failure, null, AsrSupport.frameError(frame))
                        } else {
                            AsrSupport.streamFinish(done, text, failure, "", null)
                        }
                        webSocket.close(1000, null)
                    }
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                val reason = AsrSupport.connectError(response, httpError)

                AsrSupport.streamFinish(done, text, failure, null, reason)

            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Runs of whitespace in the close reason become one space, and the reason is cut
                // to 60 characters plus an ellipsis. A blank reason adds nothing.
                val why = reason.takeIf { it.isNotBlank() }
                    ?.let { "：" + it.replace(Regex("\\s+"), " ").trim()
                        .let { r -> if (r.length > 60) r.take(60) + "…" else r } }.orEmpty()
                AsrSupport.streamFinish(done, text, failure, null, "服务器断开了连接$why")
                webSocket.close(1000, null)
            }
        }

        val url = AsrSupport.endpoint(endpoint)
        val request = Request.Builder().url(url).apply {
            AsrSupport.headers(accessToken, appId, AsrSupport.resourceId(resource, url), UUID.randomUUID().toString())
                .forEach { (key, value) -> header(key, value) }
        }.build()
        val socket = OnlineSpeechApi.client.newWebSocket(request, listener)

        // On timeout the socket is cancelled, and stream throws with no result.
        if (!done.await(25, TimeUnit.SECONDS)) {
            socket.cancel()
            error("等识别结果超时")
        }
        // A recorded failure wins over any text; null text becomes an empty string.
        failure.element?.let { error(it) }
        return text.element.orEmpty().trim()
    }

    /** 你一边按住说话、它一边识别 —— 别等你说完才开始算。 */
    override fun openLiveSession(
        endpoint: String,
        accessToken: String,
        appId: String,
        resource: String,
        onPartial: (String) -> Unit,
    ): LiveSession =
        LiveSession(OnlineSpeechApi.client, endpoint, accessToken, appId, resource, OnlineSpeechApi::httpError, onPartial)

    /** 按住说话时、边录边识别的会话。 */
    class LiveSession(
        private val client: OkHttpClient,
        endpoint: String,
        accessToken: String,
        appId: String,
        resource: String,
        private val httpError: (Int, String?) -> String,
        private val onPartial: (String) -> Unit,
    ) {
        private val url = AsrSupport.endpoint(endpoint)
        // Computed once, so the session's single connection uses one UUID.
        private val headers =
            AsrSupport.headers(accessToken, appId, AsrSupport.resourceId(resource, url), UUID.randomUUID().toString())
        // Guards pending, queued, socket, opened and lastSent across feed, finish, cancel and
        // onOpen.
        internal val lock = Any()
        internal val pending = ByteArrayOutputStream()
        // Holds frames sent before the request frame was accepted; onOpen flushes them in order.
        private val queued = ArrayList<ByteArray>()
        // Set once in end(), so only the first outcome is kept.
        internal val ended = AtomicBoolean()
        private val done = CountDownLatch(1)

        @Volatile private var text: String? = null
        @Volatile private var failure: String? = null
        @Volatile private var latest = ""
        private var socket: okhttp3.internal.ws.RealWebSocket? = null
        private var opened = false
        internal var lastSent = false

        /** 攒一段 PCM，够个小包就发上去。 */
        fun feed(chunk: ByteArray) {
            synchronized(lock) {
                // Audio that arrives after finish, cancel or a failure is dropped.
                if (ended.get() || lastSent || failure != null) return
                connect()
                pending.write(chunk)
                // Until the socket opens, audio only collects in pending; the first feed after
                // opening slices all of it.
                if (opened) {
                    val all = pending.toByteArray()
                    var pos = 0
                    // With 15000 bytes pending, two 6400-byte frames go out and 2200 bytes stay
                    // buffered.
                    while (all.size - pos >= CHUNK_BYTES) {
                        send(AsrSupport.frame(2, all.copyOfRange(pos, pos + CHUNK_BYTES), 0, 0))
                        pos += CHUNK_BYTES
                    }
                    pending.reset()
                    pending.write(all, pos, all.size - pos)
                }
            }
        }

        /** 把余下的发完，等最后的识别结果。失败或超时会抛出异常。 */
        fun finish(): String {
            val socket: okhttp3.internal.ws.RealWebSocket?
            synchronized(lock) {
                // A second finish does not send the last frame again; it only waits.
                if (!lastSent) {
                    connect()
                    lastSent = true
                    // The remainder, possibly empty, goes out with flag 2. If the socket is not
                    // open yet, send queues it.
                    send(AsrSupport.frame(2, pending.toByteArray(), 2, 0))
                    pending.reset()
                }
                // The socket is captured under the lock, so a timeout can cancel it without
                // holding the lock while waiting.
                socket = this.socket
            }
            if (!done.await(25, TimeUnit.SECONDS)) {
                socket?.cancel()
                error("等识别结果超时")
            }
            failure?.let { error(it) }
            return text.orEmpty().trim()
        }

        fun cancel() {
            // Recording the outcome first means a pending finish throws the cancel message instead
            // of returning text.
            end(null, "已取消")
            synchronized(lock) {
                lastSent = true
                // The block returns the socket, which is cancelled outside the lock; null means no
                // connection was ever made.
                socket
            }?.cancel()
        }

        internal fun connect() {
            // Callers hold the lock, so only one socket is created.
            if (socket != null) return
            val request = Request.Builder().url(url).apply {
                this@LiveSession.headers.forEach { (key, value) -> header(key, value) }
            }.build()
            socket = client.newWebSocket(request, listener) as okhttp3.internal.ws.RealWebSocket
        }

        private val listener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(lock) {
                    // opened is set only if the request frame was accepted, so queued audio never
                    // goes out ahead of it.
                    if (webSocket.send(
                            AsrSupport.frame(
                                1, AsrSupport.requestJson().toString().toByteArray(Charsets.UTF_8), 0, 1
                            ).toByteString()
                        )
                    ) {
                        opened = true
                        queued.forEach { send(it) }
                        queued.clear()
                    }
                }
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                if (ended.get()) return
                val frame = runCatching { AsrSupport.parse(bytes.toByteArray()) }.getOrElse {
                    end(null, "接口返回的格式看不懂")
                    (webSocket as okhttp3.internal.ws.RealWebSocket).cancel()
                    return
                }
                when (frame.type) {
                    9 -> {
                        // 只有文字有变化时才回调中间结果
                        val emit = AsrSupport.resultText(frame.json)
                            ?.takeIf { it.isNotEmpty() && it != latest }
                        // emit is null when the text is empty or unchanged, so onPartial fires
                        // only for new text.
                        if (emit != null) latest = emit
                        if (frame.last) {
                            // The final text is returned by finish and is not passed to onPartial.
                            end(latest, null)
                            (webSocket as okhttp3.internal.ws.RealWebSocket).close(1000, null)
                        } else if (emit != null) {
                            onPartial(latest)
                        }
                    }
                    15 -> {
                        if (frame.code != 20000003L) {
                            end(null, AsrSupport.frameError(frame))
                        } else {
                            end("", null)
                        }
                        (webSocket as okhttp3.internal.ws.RealWebSocket).close(1000, null)
                    }
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                end(null, AsrSupport.connectError(response, httpError))
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                val why = reason.takeIf { it.isNotBlank() }
                    ?.let { "：" + it.replace(Regex("\\s+"), " ").trim()
                        .let { r -> if (r.length > 60) r.take(60) + "…" else r } }.orEmpty()
                // If the session already ended, end ignores this and only the close goes ahead.
                end(null, "服务器断开了连接$why")
                (webSocket as okhttp3.internal.ws.RealWebSocket).close(1000, null)
            }
        }

        /** 还没连上时先排队，连上后直接发；发不出去就结束会话。 */
        internal fun send(bytes: ByteArray) {
            // With no socket nothing is sent; each caller runs connect first.
            val socket = socket ?: return
            if (!opened) {
                queued += bytes
            } else if (!socket.send(bytes.toByteString())) {
                end(null, "录音太长，发不出去")
                socket.cancel()
            }
        }

        private fun end(text: String?, failure: String?) {
            // The first call wins: text, failure and the latch release are set only once.
            if (!ended.compareAndSet(false, true)) return
            this.text = text
            this.failure = failure
            done.countDown()
        }
    }

    /**
     * Parsed server reply. The listeners branch on type, stop on last, check code and read result
     * text from json.
     */
    data class ServerFrame(
        val type: Int,
        val last: Boolean,
        val sequence: Int?,
        val code: Long?,
        val json: JSONObject?,
        val message: String?,
    )
}
