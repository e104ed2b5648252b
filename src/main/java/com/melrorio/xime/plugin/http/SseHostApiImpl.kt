/*
 * Streams server-sent events for one plugin. connect builds the request through the shared host
 * check and enqueues it on the shared client. On an OkHttp thread, the body is then parsed line by
 * line and each event is handed to the listener. Only one call is kept: a new connect or a close
 * cancels it, and the read loop stops once the call reports that it is cancelled.
 */
package com.melrorio.xime.plugin.http

import android.content.Context
import com.melrorio.xime.plugin.core.lua.http.SseHostApi
import com.melrorio.xime.plugin.core.lua.http.SseHostListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/** Server-sent events for one plugin: `event:`/`data:` lines, an empty line ends each event. */
class SseHostApiImpl(private val context: Context, private val pluginId: String) : SseHostApi {
    @Volatile private var call: Call? = null

    override fun connect(url: String, headers: Map<String, String>, body: String?, listener: SseHostListener) {
        close()
        val request = try {
            // A body turns the request into a POST. The Accept entry is added last, so it replaces
            // any Accept header the plugin sent, whatever its case.
            buildPluginRequest(context, pluginId, if (body == null) "GET" else "POST", url,
                headers + ("Accept" to "text/event-stream"), body)
        } catch (e: IOException) {
            listener.onError(e.message ?: "error")
            return
        }
        // Callbacks run on OkHttp's dispatcher threads, not on the caller's thread.
        call = pluginHttpClient.newCall(request).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A cancel by close() is not reported as an error, but onClose still arrives.
                    if (!call.isCanceled()) listener.onError(e.message ?: "error")
                    listener.onClose()
                }

                override fun onResponse(call: Call, response: Response) {
                    response.use {
                        if (!response.isSuccessful) {
                            listener.onError("HTTP ${response.code}")
                        } else {
                            var event: String? = null
                            val data = StringBuilder()
                            val source = response.body.source()
                            while (!call.isCanceled()) {
                                // Both end of stream and a read error end the loop quietly,
                                // without onError.
                                val line = try { source.readUtf8Line() } catch (e: IOException) { null } ?: break
                                when {
                                    line.isEmpty() -> {
                                        // The lines "data: a", "data: b" and then an empty line
                                        // give the event "a\nb" with a null name; a block with no
                                        // data line is dropped.
                                        if (data.isNotEmpty()) listener.onEvent(event, data.toString().removeSuffix("\n"))
                                        event = null
                                        data.setLength(0)
                                    }
                                    // Lines starting with ":" are comments; other fields, such as
                                    // id: and retry:, fall through the when and are ignored.
                                    line.startsWith(":") -> Unit
                                    line.startsWith("event:") -> event = line.removePrefix("event:").trim()
                                    line.startsWith("data:") -> data.append(line.removePrefix("data:").removePrefix(" ")).append('\n')
                                }
                            }
                            // Sends a last event that the stream ended without a blank line after.
                            if (data.isNotEmpty()) listener.onEvent(event, data.toString().removeSuffix("\n"))
                        }
                    }
                    // onClose follows every response, successful or not, after the body is closed.
                    listener.onClose()
                }
            })
        }
    }

    override fun close() {
        call?.cancel()
        call = null
    }
}
