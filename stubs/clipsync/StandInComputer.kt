// Stand-in for the computer end of the clipboard link (a separate desktop program, not in this
// repository). Kotlin, loopback only: an HTTPS server with a self-signed certificate that speaks
// the pairing and clipboard protocol the app defines (QR pairing code, /api/pair, /api/status,
// /api/clipboard, /api/type, /api/code), holding its own clipboard text.
package clipsync

import com.melrorio.xime.clipboard.sync.PairingQrDecoder
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.net.ssl.SSLServerSocket
import kotlin.concurrent.thread

class StandInComputer(val name: String = "Stand-in PC") : AutoCloseable {
    val serverId: String = UUID.randomUUID().toString()
    private val random = SecureRandom()
    private val certificate = HeldCertificate.Builder().commonName(name).ecdsa256().build()
    val fingerprint: String = sha256Hex(certificate.certificate.encoded)
    private val server = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        .sslContext().serverSocketFactory.createServerSocket() as SSLServerSocket
    private val pairingId = UUID.randomUUID().toString()
    private val secret = token()
    /** Hashes of the tokens granted, by client id. */
    private val granted = HashMap<String, String>()

    /** This computer's clipboard text, and when it was copied. */
    @Volatile var clipboardText: String? = null
        private set
    @Volatile private var stamp = 0L
    /** Text typed here through remote typing, and verification codes received. */
    val typed = mutableListOf<String>()
    val codes = mutableListOf<String>()
    val clientNames = mutableListOf<String>()

    init {
        server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8)
        thread(isDaemon = true, name = "stand-in-computer") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true) { client.use { runCatching { serve(it) } } }
            }
        }
    }

    val origin: String get() = "https://127.0.0.1:${server.localPort}"

    /** The pairing QR code this computer shows: valid for two minutes. */
    fun pairingUri(): String {
        val payload = JSONObject().put("v", 2).put("server_id", serverId).put("name", name)
            .put("endpoints", org.json.JSONArray().put(origin)).put("certificate_sha256", fingerprint)
            .put("pairing_id", pairingId).put("secret", secret)
            .put("expires_at", System.currentTimeMillis() / 1000L + 120L)
        return PairingQrDecoder.PAIRING_URI + "?v=2&data=" +
            Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().toByteArray(Charsets.UTF_8))
    }

    /** The user copies [text] on this computer. */
    @Synchronized
    fun copy(text: String) {
        clipboardText = text
        stamp = maxOf(System.currentTimeMillis(), stamp + 1)
    }

    private fun serve(socket: Socket) {
        val input = socket.getInputStream()
        val head = readHead(input) ?: return
        val lines = head.split("\r\n")
        val (method, path) = lines.first().split(" ").let { it[0] to it[1] }
        val headers = lines.drop(1).mapNotNull { line ->
            line.indexOf(':').takeIf { it > 0 }?.let { line.substring(0, it).trim().lowercase() to line.substring(it + 1).trim() }
        }.toMap()
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        val body = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = input.read(body, read, length - read)
            if (n < 0) return
            read += n
        }
        val (code, json) = runCatching { route(method, path, headers, String(body, Charsets.UTF_8)) }.getOrElse { 400 to null }
        write(socket.getOutputStream(), code, json)
    }

    @Synchronized
    private fun route(method: String, path: String, headers: Map<String, String>, body: String): Pair<Int, JSONObject?> {
        if (method == "POST" && path == "/api/pair") {
            val json = JSONObject(body)
            if (json.optInt("v") != 2 || json.optString("pairing_id") != pairingId) return 400 to null
            if (!MessageDigest.isEqual(json.optString("secret").toByteArray(), secret.toByteArray())) return 401 to null
            val clientId = UUID.fromString(json.getString("client_id")).toString()
            val token = token()
            granted[clientId] = sha256Hex(token.toByteArray())
            clientNames += json.optString("client_name")
            return 201 to JSONObject().put("v", 2).put("server_id", serverId).put("server_name", name)
                .put("device_id", UUID.randomUUID().toString()).put("access_token", token)
        }
        val bearer = headers["authorization"]?.removePrefix("Bearer ")?.trim() ?: return 401 to null
        if (sha256Hex(bearer.toByteArray()) !in granted.values) return 401 to null
        return when {
            method == "GET" && path == "/api/status" ->
                200 to JSONObject().put("v", 2).put("connected", true).put("name", name).put("type", true)
                    .put("send_enabled", true).put("receive_enabled", true)
            method == "GET" && path == "/api/clipboard" -> {
                val text = clipboardText ?: return 204 to null
                val hash = sha256Hex(text.toByteArray())
                if (headers["if-none-match"]?.trim('"') == hash) 304 to null else 200 to profile(text, stamp)
            }
            method == "PUT" && path == "/api/clipboard" -> {
                val json = JSONObject(body)
                val text = json.getString("text")
                if (json.optString("hash") != sha256Hex(text.toByteArray())) return 400 to null
                val incoming = json.optLong("stamp", 0L)
                if (incoming > stamp || clipboardText == null) {
                    clipboardText = text
                    stamp = maxOf(incoming, stamp + 1)
                }
                200 to profile(clipboardText!!, stamp)
            }
            method == "POST" && path == "/api/type" -> {
                typed += JSONObject(body).getString("text")
                200 to JSONObject().put("v", 1).put("typed", true).put("copied", false)
            }
            method == "POST" && path == "/api/code" -> {
                codes += JSONObject(body).getString("text")
                200 to JSONObject().put("v", 2)
            }
            else -> 404 to null
        }
    }

    private fun profile(text: String, stamp: Long): JSONObject {
        val bytes = text.toByteArray()
        return JSONObject().put("type", "text").put("text", text).put("hash", sha256Hex(bytes))
            .put("size", bytes.size).put("stamp", stamp)
    }

    private fun readHead(input: InputStream): String? {
        val buffer = ByteArrayOutputStream()
        var last = 0
        while (buffer.size() < 8192) {
            val next = input.read()
            if (next < 0) return null
            buffer.write(next)
            last = (last shl 8) or next
            if (last == 0x0D0A0D0A) return buffer.toString("UTF-8").removeSuffix("\r\n\r\n")
        }
        return null
    }

    private fun write(output: OutputStream, code: Int, json: JSONObject?) {
        val bytes = json?.toString()?.toByteArray() ?: ByteArray(0)
        val head = buildString {
            append("HTTP/1.1 $code ${if (code in 200..299) "OK" else "Error"}\r\nConnection: close\r\n")
            if (bytes.isNotEmpty()) append("Content-Type: application/json; charset=utf-8\r\n")
            append("Content-Length: ${bytes.size}\r\n\r\n")
        }
        output.write(head.toByteArray(Charsets.US_ASCII))
        output.write(bytes)
        output.flush()
    }

    private fun token(): String = ByteArray(32).also { random.nextBytes(it) }
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    private fun sha256Hex(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    override fun close() = server.close()
}
