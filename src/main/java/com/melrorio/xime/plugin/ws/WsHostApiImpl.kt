/*
 * Opens one WebSocket for one plugin through the shared host check and client, and forwards
 * OkHttp's callbacks to the plugin's listener. connect closes any earlier socket first, and send
 * and close act on the latest one.
 */
package com.melrorio.xime.plugin.ws

import android.content.Context
import com.melrorio.xime.plugin.core.lua.ws.WsHostApi
import com.melrorio.xime.plugin.core.lua.ws.WsHostListener
import com.melrorio.xime.plugin.http.buildPluginRequest
import com.melrorio.xime.plugin.http.pluginHttpClient
import java.io.IOException
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

/** One WebSocket for one plugin, to a host the plugin may reach. */
class WsHostApiImpl(private val context: Context, private val pluginId: String) : WsHostApi {
    @Volatile private var socket: WebSocket? = null

    override fun connect(url: String, headers: Map<String, String>, listener: WsHostListener) {
        close()
        val request = try {
            buildPluginRequest(context, pluginId, "GET", url.replaceFirst(Regex("^ws"), "http"), headers, null)
        } catch (e: IOException) {
            listener.onError(e.message ?: "error")
            return
        }
        // The listener methods below run on OkHttp's threads.
        socket = pluginHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = listener.onOpen()
            override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(text)
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) = listener.onBinary(bytes.toByteArray())
            // Answers the peer's close with the same code, so OkHttp can finish the closing
            // handshake and call onClosed.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = listener.onClose()
            // OkHttp sends no onClosed after onFailure, so onClose is raised here.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                listener.onError(t.message ?: "error")
                listener.onClose()
            }
        })
    }

    /**
     * False when no socket is open or OkHttp will not queue the message.
     */
    override fun send(text: String): Boolean = socket?.send(text) ?: false

    override fun sendBinary(data: ByteArray): Boolean = socket?.send(data.toByteString()) ?: false

    /**
     * Sends close code 1000 and forgets the socket at once, so later sends return false.
     */
    override fun close() {
        socket?.close(1000, null)
        socket = null
    }
}
