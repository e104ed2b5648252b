/*
 * Runs one plugin's HTTP requests on a shared OkHttp client, after a check that the plugin may
 * reach the host. buildPluginRequest does that check and builds the request. The SSE and WebSocket
 * classes use the same builder and client, so one host rule covers all three.
 */
package com.melrorio.xime.plugin.http

import android.content.Context
import com.melrorio.xime.plugin.PluginNetworkAuthHelper
import com.melrorio.xime.plugin.core.lua.http.HttpHostApi
import com.melrorio.xime.plugin.core.lua.http.HttpHostResponse
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** HTTP for one plugin; a host the plugin did not declare, or the user did not allow, is refused. */
class HttpHostApiImpl(private val context: Context, private val pluginId: String) : HttpHostApi {
    /**
     * Blocks the calling thread until the whole body has been read as a string. Header names are
     * lowercased, and for a name that repeats, such as two Set-Cookie lines, only the last value
     * is kept.
     */
    override fun request(method: String, url: String, headers: Map<String, String>, body: String?): HttpHostResponse {
        val request = buildPluginRequest(context, pluginId, method, url, headers, body)
        pluginHttpClient.newCall(request).execute().use { response ->
            return HttpHostResponse(
                response.code,
                response.body.string(),
                response.headers.associate { (k, v) -> k.lowercase() to v },
            )
        }
    }
}

/**
 * Redirects are not followed, so a 3xx reaches the plugin as it is, and any new host has to pass
 * buildPluginRequest again.
 */
internal val pluginHttpClient: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(60, TimeUnit.SECONDS)
    .followRedirects(false)
    .followSslRedirects(false)
    .build()

/** A request to [url] once its host is allowed for [pluginId]; throws IOException otherwise. */
internal fun buildPluginRequest(
    context: Context, pluginId: String, method: String, url: String, headers: Map<String, String>, body: String?,
): Request {
    // A malformed url or a scheme other than http or https makes toHttpUrl throw; it surfaces as
    // IOException, the failure type the callers catch.
    val parsed = runCatching { url.toHttpUrl() }.getOrElse { throw IOException("无效地址：$url") }
    if (!PluginNetworkAuthHelper.isAllowed(context, pluginId, parsed.host)) {
        throw IOException("插件未获准访问 ${parsed.host}")
    }
    val builder = Request.Builder().url(parsed)
    // header() replaces by name without regard to case, so if the map holds both "Accept" and
    // "accept", the entry iterated last wins.
    headers.forEach { (k, v) -> builder.header(k, v) }
    val verb = method.uppercase()
    val payload = body?.toRequestBody(headers.entries.firstOrNull { it.key.equals("content-type", true) }?.value?.toMediaTypeOrNull())
    // OkHttp rejects POST, PUT and PATCH without a body, so an empty one stands in; a body given
    // with GET makes method() throw IllegalArgumentException.
    builder.method(verb, payload ?: if (verb == "POST" || verb == "PUT" || verb == "PATCH") ByteArray(0).toRequestBody() else null)
    return builder.build()
}
