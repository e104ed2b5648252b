package com.melrorio.xime.clipboard.sync

import com.melrorio.xime.plugin.core.api.ClipboardProfile
import org.json.JSONObject
import java.net.URL
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * HTTPS to paired computers. A peer's certificate is trusted only when its SHA-256 equals the pin
 * taken from the pairing code, so no certificate authority or host name is involved.
 */
class WindowsSecureTransport {
    /** The last status each peer answered, by [key]. */
    val statuses = ConcurrentHashMap<String, JSONObject>()

    /** Ids of peers a push to failed; cleared by the next push that gets through. */
    val pushFailed: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The hash of the clip last taken from a peer, so it is not sent back. */
    @Volatile
    var acceptedHash: String? = null

    /** Asks [peer] for its status and keeps the answer; null when it can't be reached or refuses. */
    fun status(peer: WindowsPeer): JSONObject? {
        val answer = runCatching { request(peer, "/api/status", null, true, null) }.getOrNull()
        val json = answer?.second?.takeIf { answer.first == 200 }
        if (json != null) statuses[key(peer)] = json else statuses.remove(key(peer))
        return json
    }

    /** Refreshes the paired computer's status; true when it answered. */
    fun testConnection(): Boolean {
        val peer = WindowsDevices.paired.value ?: return false
        return status(peer) != null
    }

    /** Sends the local clipboard text to [peer]; true when it was taken. */
    fun push(peer: WindowsPeer, profile: ClipboardProfile, stamp: Long): Boolean {
        val ok = runCatching { request(peer, "/api/clipboard", WindowsPairingProtocol.body(profile, stamp), true, null).first == 200 }
            .getOrDefault(false)
        if (ok) pushFailed.remove(peer.id) else pushFailed.add(peer.id)
        return ok
    }

    companion object {
        fun key(peer: WindowsPeer): String = "${peer.id}@${peer.origin}"

        /**
         * One exchange with [peer]: GET without a body, PUT for the clipboard, POST otherwise.
         * With [auth] the peer's token goes along; [etag] asks for 304 when unchanged. Returns the
         * status code and the JSON answer, if any.
         */
        fun request(peer: WindowsPeer, path: String, body: JSONObject?, auth: Boolean, etag: String?): Pair<Int, JSONObject?> {
            val connection = URL(peer.origin + path).openConnection() as HttpsURLConnection
            try {
                connection.sslSocketFactory = pinned(peer.fingerprint).socketFactory
                connection.hostnameVerifier = HostnameVerifier { _, _ -> true }
                connection.connectTimeout = 5_000
                connection.readTimeout = 10_000
                connection.useCaches = false
                connection.requestMethod = when {
                    body == null -> "GET"
                    path == "/api/clipboard" -> "PUT"
                    else -> "POST"
                }
                if (auth) connection.setRequestProperty("Authorization", "Bearer ${peer.token}")
                if (etag != null) connection.setRequestProperty("If-None-Match", "\"$etag\"")
                if (body != null) {
                    val bytes = body.toString().toByteArray(Charsets.UTF_8)
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.setFixedLengthStreamingMode(bytes.size)
                    connection.outputStream.use { it.write(bytes) }
                }
                val code = connection.responseCode
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val text = stream?.use { String(it.readBytes(), Charsets.UTF_8) }.orEmpty()
                val json = if (text.isBlank()) null else runCatching { JSONObject(text) }.getOrNull()
                return code to json
            } finally {
                connection.disconnect()
            }
        }

        private fun pinned(pin: String): SSLContext {
            val expected = WindowsPairingProtocol.fingerprint(pin).toByteArray()
            val trust = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
                    throw CertificateException("no client certificates")

                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    val actual = ClipboardProfile.sha256Hex(chain.first().encoded).toByteArray()
                    if (!MessageDigest.isEqual(actual, expected)) throw CertificateException("certificate pin mismatch")
                }

                override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
            }
            return SSLContext.getInstance("TLS").apply { init(null, arrayOf<TrustManager>(trust), null) }
        }
    }
}
