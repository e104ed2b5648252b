package com.melrorio.xime.settings

import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The HTTP client of the word-contribution service: each request goes to the service at [base]
 * (its scheme, host and port), carrying [token] as a bearer credential when one is set.
 */
class DictContributionClient(private val base: String, private val token: String) {
    private val client = OkHttpClient()

    fun newCall(request: Request): Call {
        val service = base.toHttpUrl()
        val url = request.url.newBuilder().scheme(service.scheme).host(service.host).port(service.port).build()
        val builder = request.newBuilder().url(url)
        if (token.isNotEmpty()) builder.header("Authorization", "Bearer $token")
        return client.newCall(builder.build())
    }
}
