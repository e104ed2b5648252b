package com.melrorio.xime.plugin.core.lua.http

/** HTTP for plugin scripts; only hosts the plugin declared and the user allowed are reached. */
interface HttpHostApi {
    fun request(method: String, url: String, headers: Map<String, String>, body: String?): HttpHostResponse
}

data class HttpHostResponse(val status: Int, val body: String, val headers: Map<String, String>)

/** Server-sent events for plugin scripts. */
interface SseHostApi {
    fun connect(url: String, headers: Map<String, String>, body: String?, listener: SseHostListener)
    fun close()
}

interface SseHostListener {
    fun onEvent(event: String?, data: String)
    fun onError(message: String)
    fun onClose()
}
