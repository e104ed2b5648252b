package com.melrorio.xime.plugin.core.lua.ws

/** One WebSocket per plugin. */
interface WsHostApi {
    fun connect(url: String, headers: Map<String, String>, listener: WsHostListener)
    fun send(text: String): Boolean
    fun sendBinary(data: ByteArray): Boolean
    fun close()
}

interface WsHostListener {
    fun onOpen()
    fun onMessage(text: String)
    fun onBinary(data: ByteArray)
    fun onError(message: String)
    fun onClose()
}
