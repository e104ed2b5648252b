/*
 * Runs a TLS server on the phone that paired peers reach over the local network to read and write
 * clipboard text, swap peer records and drop verification codes. start builds an SSLServerSocket
 * from a Keystore-held EC key, acceptLoop gives each connection its own coroutine, serve parses
 * one small HTTP/1.1 request, and route dispatches it once authorize matches the bearer token's
 * SHA-256 against the stored device list. Pairing goes through handlePair, which only succeeds
 * while an Offer sits in pending; it mints a token, commits the encrypted list, then publishes
 * _devices. context must be set before any call, since prefs, the Keystore and mDNS all use it,
 * and refresh brings the socket and advertising in line with _enabled and receiving.
 */
package com.melrorio.xime.clipboard.sync

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.os.SystemClock
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.VerificationCodeExtractor
import com.melrorio.xime.contacts.ContactSuggestions
import com.melrorio.xime.plugin.SecureValueCipher
import com.melrorio.xime.plugin.core.api.ClipboardProfile
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.clipboardSearch
import com.melrorio.xime.util.manual
import com.melrorio.xime.util.sensitiveEditor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Principal
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.Date
import java.util.UUID
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.X509ExtendedKeyManager
import javax.security.auth.x500.X500Principal

/** The Android side of the device link.
 *
 *  A TLS host whose certificate is made inside the Android Keystore, advertised over
 *  mDNS, that serves and receives clipboard text for paired devices. It reuses
 *  [WindowsPairingProtocol]'s wire model.
 */
object DeviceHost {

    /**
     * Keystore alias of the TLS key pair; keyManager creates it only when absent and reuses it
     * afterwards, so fingerprint stays the same across restarts.
     */
    private const val KEY_ALIAS = "cyime_device_host_tls"
    private const val PREF_SERVER_ID = "server_id"
    private const val PREF_DEVICES = "devices"
    private const val PREF_PORT = "port"
    private const val SYNC_PATH = "/api/clipboard"
    private const val PEER_PATH = "/api/peer"
    private const val INTRODUCE_PATH = "/api/introduce"
    private const val GRANT_PATH = "/api/grant"
    private const val PAIR_PATH = "/api/pair"
    private const val CODE_PATH = "/api/code"
    /**
     * Cap on stored authenticated devices; a client already in the list may still re-pair or be
     * re-granted when the cap is reached, since its old entry is replaced.
     */
    private const val MAX_DEVICES = 8
    /**
     * Pending-connection queue length passed to bind for both the stored port and the fallback
     * port.
     */
    private const val BACKLOG = 8
    /**
     * Largest request head serve reads, in bytes; a head whose blank line has not arrived within
     * this many bytes gets no reply at all.
     */
    private const val MAX_HEAD = 8_192
    /**
     * Largest Content-Length accepted; a larger or negative value gets 413 before any body byte is
     * read.
     */
    private const val MAX_BODY = 73_728

    /**
     * SupervisorJob keeps one failed connection coroutine from cancelling the accept loop or other
     * connections; the IO dispatcher suits the blocking socket reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val random = SecureRandom()

    /**
     * Whether sharing is on; while false, GET on the clipboard path answers 204 and refresh
     * withdraws mDNS advertising and any pairing window.
     */
    internal val _enabled = MutableStateFlow(false)
    val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    /**
     * Always assigned only after saveDevices has committed the same list, so observers never see
     * an entry that is not on disk.
     */
    internal val _devices = MutableStateFlow<List<HostedDevice>>(emptyList())
    val devices: StateFlow<List<HostedDevice>> = _devices.asStateFlow()

    /**
     * User-facing status text, set by start, refresh, stop and handlePair; empty means nothing to
     * show.
     */
    private val _status = MutableStateFlow("")
    val status: StateFlow<String> = _status.asStateFlow()

    /**
     * Observable copy of the pairing window; closeOffer clears it together with pending.
     */
    internal val _offer = MutableStateFlow<Offer?>(null)
    val offer: StateFlow<Offer?> = _offer.asStateFlow()

    /** Must be set before the host is used. */
    lateinit var context: Context
    /**
     * server and acceptor are only changed inside the synchronized start and stop.
     */
    private var server: SSLServerSocket? = null
    private var acceptor: Job? = null
    private var nsdListener: NsdManager.RegistrationListener? = null
    /**
     * Hex SHA-256 of the host certificate, set by keyManager on each start; empty until the first
     * start.
     */
    var fingerprint: String = ""
        private set

    /** Reported to peers as `push`; keeps the host running while [enabled] is off. */
    var receiving: Boolean = false

    /** The open pairing window, if any. */
    internal var pending: Offer? = null

    /**
     * The clip timestamp last read and the profile it gave (null when that clip was filtered out);
     * readClipboardText reuses it for an unchanged clip and the GET handler passes its timestamp
     * to ClipboardClock.noteLocal.
     */
    private var lastServed: Pair<Long, ClipboardProfile?>? = null

    /**
     * pairingId and secret must both match in handlePair; deadline is compared with
     * SystemClock.elapsedRealtime, so it is in that clock's milliseconds and unaffected by
     * wall-clock changes. failures counts wrong secrets, and the tenth closes the window.
     */
    class Offer(val pairingId: String, val secret: String, val deadline: Long) {
        var failures = 0
    }

    /**
     * Guards pending and every change to the device list (grantFor, revokeClient, handlePair,
     * closeOffer); the object's own monitor, used by the synchronized lifecycle methods, is
     * separate.
     */
    internal val lock = Any()

    // region lifecycle

    @Synchronized
    fun refresh() {
        // With both flags off nothing needs the socket, so the host is torn down completely.
        if (!_enabled.value && !receiving) { stop(); return }
        // receiving alone keeps the socket open so peers can still push, without advertising the
        // host.
        if (server == null) start()
        val s = server ?: return
        // A non-null nsdListener means a registration is already outstanding, so this registers at
        // most once per start.
        if (_enabled.value && nsdListener == null) register(s.localPort)
        // receiving only: stop advertising and drop any pairing window, since pairing is tied to
        // sharing.
        if (!_enabled.value) {
            unregister()
            closeOffer()
            _status.value = ""
        }
    }

    @Synchronized
    fun start() {
        if (server != null) return
        try {
            // Only a key manager is supplied; clients are identified afterwards by bearer token,
            // not by certificate.
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(arrayOf<KeyManager>(keyManager()), null, random)
            val socket = sslContext.serverSocketFactory.createServerSocket() as SSLServerSocket
            // Lets a restart bind the same port again while old connections are still closing.
            socket.reuseAddress = true
            // 18741 is tried on first run; later runs try whatever port was stored.
            val wanted = prefs.getInt(PREF_PORT, 18741)
            try {
                socket.bind(InetSocketAddress(wanted), BACKLOG)
            } catch (_: Exception) {
                // The stored port is taken: fall back to any free one.
                socket.bind(InetSocketAddress(0), BACKLOG)
            }
            // The fallback port is stored so the next start asks for it first; e.g. 18741 taken,
            // bound to 43210, so 43210 is saved and tried next time.
            if (socket.localPort != wanted) prefs.edit().putInt(PREF_PORT, socket.localPort).apply()
            server = socket
            // The loop runs on the IO scope until stop closes this socket, which makes accept
            // throw.
            acceptor = scope.launch { acceptLoop(socket) }
            if (_enabled.value) {
                register(socket.localPort)
                // The status text is only set when sharing is on; a receive-only host stays
                // silent.
                _status.value = "已开启，同一 Wi-Fi 的其他设备可连接本机"
            }
        } catch (e: Exception) {
            // Only the exception type is logged.
            Log.w("DeviceHost", "host start failed (${e.javaClass.simpleName})")
            // Set before stop, which clears status only while sharing is off, so the failure
            // message stays visible only when _enabled is true.
            _status.value = "无法开启本机连接，请稍后重试"
            // Closes whatever part of the socket was created and resets server and acceptor to
            // null so a later start can retry.
            stop()
        }
    }

    @Synchronized
    fun stop() {
        // Cancelling does not interrupt a blocking accept; closing the socket below is what ends
        // the loop.
        acceptor?.cancel()
        acceptor = null
        try {
            server?.close()
        } catch (_: Throwable) {
        }
        server = null
        unregister()
        closeOffer()
        // With sharing still on the status message is kept, e.g. the failure text set by start.
        if (!_enabled.value) _status.value = ""
    }

    // endregion

    // region persistence

    fun serverId(): String =
        prefs.getString(PREF_SERVER_ID, null) ?: UUID.randomUUID().toString().also {
            // commit is synchronous and checked, so a new random id is never returned or
            // advertised unless it reached disk; later calls read the same id back.
            check(prefs.edit().putString(PREF_SERVER_ID, it).commit())
        }

    private fun deviceName(): String {
        // The device_name global setting may be absent or unreadable; runCatching treats failure
        // as absent and Build.MODEL is used instead.
        val named = runCatching { Settings.Global.getString(context.contentResolver, "device_name") }.getOrNull()
        return filterControl(if (named.isNullOrBlank()) Build.MODEL else named)
    }

    /**
     * Looked up from context on each access, so context must be set first.
     */
    private val prefs: SharedPreferences
        get() = context.getSharedPreferences("device_host", Context.MODE_PRIVATE)

    internal fun loadDevices(): List<HostedDevice> {
        // No stored value means no devices yet; a stored value that decrypts to null makes
        // requireNotNull throw instead of yielding an empty list.
        val raw = prefs.getString(PREF_DEVICES, null) ?: return emptyList()
        val array = JSONArray(requireNotNull(SecureValueCipher.decrypt(raw)))
        return (0 until array.length()).map {
            val o = array.getJSONObject(it)
            // Keys match those written by saveDevices; a missing key makes getString throw.
            HostedDevice(o.getString("device_id"), o.getString("client_id"), o.getString("name"), o.getString("token_hash"))
        }
    }

    /**
     * The whole list is rewritten on each change, and a failed commit throws before any caller
     * publishes the new list.
     */
    private fun saveDevices(list: List<HostedDevice>) {
        val array = JSONArray()
        list.forEach {
            array.put(
                JSONObject()
                    .put("device_id", it.deviceId)
                    .put("client_id", it.clientId)
                    .put("name", it.name)
                    .put("token_hash", it.tokenHash),
            )
        }
        // Only token hashes are stored, and encrypted.
        check(prefs.edit().putString(PREF_DEVICES, SecureValueCipher.encrypt(array.toString())).commit()) { "保存失败" }
    }

    // endregion

    // region the authenticated device list

    fun closeOffer() {
        // Cleared under lock so a handlePair already holding the lock either finishes with the
        // offer or finds it gone.
        synchronized(lock) { pending = null }
        _offer.value = null
    }

    /** Grant one authenticated device: mint a token, record its hash, return the
     *  token **once**. A fresh grant to the same client replaces the old one.
     *  `null` only when the list is full, refused before any token or state is
     *  created or returned. */
    private fun grantFor(clientId: String, name: String): String? {
        synchronized(lock) {
            // Matching is by clientId, so a client granted again keeps its existing deviceId.
            val existing = _devices.value.firstOrNull { it.clientId == clientId }
            if (existing == null && _devices.value.size >= MAX_DEVICES) return null
            // A new token every grant; the previous token's hash is replaced and that token stops
            // authorizing.
            val token = token()
            val entry = HostedDevice(
                deviceId = existing?.deviceId ?: UUID.randomUUID().toString(),
                clientId = clientId,
                name = filterControl(name).ifBlank { "CyIME 设备" },
                tokenHash = ClipboardProfile.sha256Hex(token.toByteArray()),
            )
            // The new entry goes first and any older entry for the same client is dropped, so each
            // client has at most one entry; e.g. with 8 listed, a re-grant for a listed client
            // still leaves 8.
            val next = listOf(entry) + _devices.value.filterNot { it.clientId == clientId }
            saveDevices(next) // success means durable; a write failure must not certify
            // Published only after the commit above, so memory never runs ahead of disk.
            _devices.value = next
            return token
        }
    }

    /** Revoke every device carrying this client identifier. */
    fun revokeClient(clientId: String) {
        synchronized(lock) {
            // Nothing matches, so no disk write is made.
            if (_devices.value.none { it.clientId == clientId }) return
            val next = _devices.value.filterNot { it.clientId == clientId }
            saveDevices(next)
            _devices.value = next
        }
    }

    // endregion

    // region HTTP

    private class Response(val code: Int, val body: JSONObject? = null, val etag: String? = null)

    /**
     * Blocks on accept inside the acceptor job; each connection is then served in its own
     * coroutine so a slow peer does not hold up the others.
     */
    private fun acceptLoop(socket: SSLServerSocket) {
        while (true) {
            val client: Socket = try {
                socket.accept()
            } catch (_: Exception) {
                // accept() throws once stop() closes the socket, which ends the loop. Any other
                // failure while the socket is open is skipped and accepting continues.
                if (socket.isClosed) return // closed
                continue
            }
            // Launched on the same supervisor scope, so a failure here cannot cancel the loop.
            scope.launch {
                try {
                    client.use {
                        // A peer sends its request as soon as it connects, so a connection that
                        // stays silent for 10 s is dropped instead of holding an IO worker for good.
                        it.soTimeout = 10_000
                        // The remote address is passed on because the peer path builds the
                        // caller's origin from it rather than from the body.
                        serve(it.getInputStream(), it.getOutputStream(), it.inetAddress.hostAddress)
                    }
                } catch (_: Exception) {
                    // A failed exchange only ends this connection.
                }
            }
        }
    }

    /**
     * Reads the head one byte at a time so no body byte is taken early, then reads exactly
     * Content-Length bytes and answers once; a cut-off head or body gets no reply.
     */
    private fun serve(input: InputStream, output: OutputStream, host: String) {
        val buffer = ByteArrayOutputStream()
        var last = 0
        var head: String? = null
        // Stops at MAX_HEAD bytes; reaching it without a blank line leaves head null.
        while (buffer.size() < MAX_HEAD) {
            val next = input.read()
            if (next < 0) break
            buffer.write(next)
            // A rolling 32-bit window: each byte is shifted in and the oldest falls off the Int;
            // e.g. bytes 0D 0A 0D 0A give 0x0D0A0D0A.
            last = (last shl 8) or next
            // The last four bytes read are "\r\n\r\n".
            if (last == 0x0D0A0D0A) {
                // The terminating blank line is stripped so split below yields only the request
                // line and header lines.
                head = buffer.toString("UTF-8").removeSuffix("\r\n\r\n")
                break
            }
        }
        // A head that is cut off or too long gets no answer.
        if (head == null) return
        val lines = head.split("\r\n")
        // Expects "METHOD PATH VERSION"; only the first two parts are used and the path is matched
        // whole, so a query string makes it match no route.
        val parts = lines.first().split(" ")
        if (parts.size < 2) {
            write(output, Response(400))
            return
        }
        // Header names are trimmed and lowercased; a line without a colon or starting with one is
        // dropped, and on duplicate names toMap keeps the last.
        val headers = lines.drop(1).mapNotNull { line ->
            val colon = line.indexOf(':')
            if (colon > 0) line.substring(0, colon).trim().lowercase() to line.substring(colon + 1).trim() else null
        }.toMap()
        // A missing or unparsable length counts as 0; Transfer-Encoding is not consulted.
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        if (length !in 0..MAX_BODY) {
            write(output, Response(413))
            return
        }
        val body = ByteArray(length)
        var offset = 0
        // read may return fewer bytes than asked, so this loops until the body is complete; end of
        // stream part-way ends the exchange with no reply.
        while (offset < length) {
            val read = input.read(body, offset, length - offset)
            if (read < 0) return
            offset += read
        }
        // Any exception from route, such as bad JSON, a failed require or a malformed UUID,
        // becomes 400; an I/O failure in write is caught by acceptLoop.
        val response = runCatching { route(parts[0], parts[1], headers, body, host) }
            .getOrElse { Response(400) }
        write(output, response)
    }

    private fun route(
        method: String,
        path: String,
        headers: Map<String, String>,
        body: ByteArray,
        host: String,
    ): Response {
        // Pairing is the only route reachable without a bearer token.
        if (method == "POST" && path == PAIR_PATH) return handlePair(body)
        // Every other route, unknown paths included, answers 401 without a matching token.
        val device = authorize(headers) ?: return Response(401)
        return when {
            method == "GET" && path == "/api/status" -> {
                // Peer state in WindowsDevices is read on the main thread, so this IO thread
                // blocks until the main looper runs the read.
                val live = runBlocking(Dispatchers.Main) {
                    WindowsDevices._saved.value.firstOrNull { it.clientId == device.clientId }
                }
                // push_pin and push_port describe the calling device's own peer record on this
                // side, or JSON null when it has none, so the caller can check its push channel.
                Response(
                    200,
                    JSONObject()
                        .put("v", 2)
                        .put("connected", true)
                        .put("send_enabled", true)
                        .put("receive_enabled", true)
                        .put("device_id", device.deviceId)
                        .put("push", receiving)
                        .put("push_pin", live?.fingerprint ?: JSONObject.NULL)
                        .put("push_port", live?.let { runCatching { URI(it.origin).port }.getOrNull() } ?: JSONObject.NULL)
                        .put("push_failed", live != null && live.id in WindowsDevices.transport.pushFailed),
                )
            }
            // The caller registers itself as a push target: its address comes from the socket and
            // its port from the body, and the record is bound to the authenticated device's
            // clientId.
            method == "POST" && path == PEER_PATH -> {
                val json = JSONObject(String(body))
                require(json.getInt("v") == 2)
                val id = UUID.fromString(json.getString("id")).toString()
                val port = json.getInt("port")
                require(port in 1..65_535)
                val token = json.getString("token")
                // 43 characters of URL-safe Base64 without padding is the length of 32 bytes
                // encoded, the size token() produces.
                require(token.matches(Regex("[A-Za-z0-9_-]{43}")))
                val name = filterControl(json.optString("name")).let { it.ifBlank { "CyIME 设备" }.take(64) }
                // IPv6 literals need brackets inside a URL; e.g. fe80::1 becomes [fe80::1].
                val address = if (":" in host) "[$host]" else host
                val origin = WindowsPairingProtocol.localOrigin("https://$address:$port")
                val fingerprint = json.getString("fingerprint")
                // Called only as a check; its result is not used, and an exception it throws ends
                // in a 400.
                WindowsPairingProtocol.fingerprint(fingerprint)
                val peer = WindowsPeer(id, name, origin, fingerprint, token, clientId = device.clientId)
                // Saved peers are changed on the main thread.
                val delivered = runBlocking(Dispatchers.Main) {
                    val saved = WindowsDevices._saved
                    val existing = saved.value.firstOrNull { it.id == peer.id }
                    when {
                        // A known id with a different certificate pin is refused with 409 and
                        // nothing changes.
                        existing != null && existing.fingerprint != peer.fingerprint -> false
                        // An empty clientId marks an unowned record, which the caller may take
                        // over; one owned by another client is refused.
                        existing != null && existing.clientId.isNotEmpty() && existing.clientId != peer.clientId -> false
                        // At most 8 saved peers; only a new id can be refused for room.
                        existing == null && saved.value.size >= 8 -> false
                        else -> {
                            val next = if (existing == null) {
                                saved.value + peer
                            } else {
                                saved.value.map {
                                    if (it.id == peer.id) {
                                        // The stored name and fingerprint are kept; origin and
                                        // token are replaced, and the owner is set only if none
                                        // was recorded.
                                        it.copy(
                                            origin = peer.origin,
                                            token = peer.token,
                                            clientId = it.clientId.ifEmpty { peer.clientId },
                                        )
                                    } else {
                                        it
                                    }
                                }
                            }
                            // Persisted before the flow is updated, as with the host's own device
                            // list.
                            WindowsDevices.persist(next)
                            saved.value = next
                            val paired = WindowsDevices._paired
                            // The peer becomes the paired one when none is set, or has its paired
                            // record refreshed when it already is.
                            if (paired.value == null || paired.value?.id == peer.id) {
                                paired.value = next.first { it.id == peer.id }
                            }
                            // The peer's pushReady entry is dropped and polling re-evaluated,
                            // since its origin and token may have just changed.
                            WindowsDevices.pushReady.remove(peer.id)
                            WindowsDevices.updatePolling()
                            true
                        }
                    }
                }
                if (!delivered) return Response(409)
                Response(200, JSONObject().put("v", 2).put("push", receiving))
            }
            // An authenticated device asks for a token on behalf of another client id; the host's
            // own id is refused so it cannot be granted to itself.
            method == "POST" && path == GRANT_PATH -> {
                val json = JSONObject(String(body))
                require(json.getInt("v") == 2)
                val clientId = UUID.fromString(json.getString("client_id")).toString()
                if (clientId == serverId()) return Response(400)
                val token = grantFor(clientId, json.optString("name"))
                    ?: return Response(409)
                Response(200, JSONObject().put("v", 2).put("token", token))
            }
            // Adds a peer described entirely by the body, with no clientId; unlike the peer path,
            // a known id is never updated, only accepted when its pin matches.
            method == "POST" && path == INTRODUCE_PATH -> {
                val json = JSONObject(String(body))
                require(json.getInt("v") == 2)
                val token = json.getString("token")
                require(token.matches(Regex("[A-Za-z0-9_-]{43}")))
                val id = UUID.fromString(json.getString("id")).toString()
                val name = filterControl(json.optString("name")).let { it.ifBlank { "CyIME 设备" }.take(64) }
                val origin = WindowsPairingProtocol.localOrigin(json.getString("origin"))
                val fingerprint = json.getString("fingerprint")
                WindowsPairingProtocol.fingerprint(fingerprint)
                val peer = WindowsPeer(id, name, origin, fingerprint, token)
                // Checked only after the body is fully parsed, so a malformed body still answers
                // 400 for that reason first.
                if (id == serverId()) return Response(400)
                // A known peer is accepted only with the same certificate pin.
                val stored = runBlocking(Dispatchers.Main) {
                    val saved = WindowsDevices._saved
                    val existing = saved.value.firstOrNull { it.id == peer.id }
                    when {
                        // A known id is accepted or refused on its pin alone, with no write.
                        existing != null -> existing.fingerprint == peer.fingerprint
                        saved.value.size >= 8 -> false
                        else -> {
                            val next = saved.value + peer
                            WindowsDevices.persist(next)
                            saved.value = next
                            if (WindowsDevices._paired.value == null) WindowsDevices._paired.value = peer
                            // catchUpDue is set for later, and consumed at once by a reconnect
                            // signal when the keyboard is showing.
                            WindowsDevices.catchUpDue = true
                            if (WindowsDevices.keyboardShown) {
                                WindowsDevices.catchUpDue = false
                                WindowsDevices.reconnect.trySend(Unit)
                            }
                            true
                        }
                    }
                }
                if (!stored) return Response(409)
                Response(200, JSONObject().put("v", 2))
            }
            // Conditional GET: 204 when nothing may be served, 304 when the caller already has
            // this hash, otherwise the text with its hash as the ETag.
            method == "GET" && path == SYNC_PATH -> {
                // While sharing is off, nothing is served.
                if (!_enabled.value) return Response(204)
                val profile = runBlocking(Dispatchers.Main) { readClipboardText() } ?: return Response(204)
                // The timestamp of the previously read clip, or 0 when nothing has been read yet.
                val previous = lastServed?.first ?: 0L
                // Runs before the ETag check, so the clock notes the local value even when the
                // answer is 304.
                val stamp = ClipboardClock.noteLocal(previous, profile.hash)
                // Quotes are stripped so the header compares with the bare hash that write wraps
                // in quotes.
                val etag = headers["if-none-match"]?.trim('"')
                if (etag == profile.hash) return Response(304, etag = profile.hash)
                Response(200, json(profile, stamp), etag = profile.hash)
            }
            // Unlike GET, this does not check _enabled, so a push from an authenticated device is
            // applied while sharing is off.
            method == "PUT" && path == SYNC_PATH -> {
                val json = JSONObject(String(body))
                val profile = WindowsPairingProtocol.profile(json)
                // Texts over 64 KiB are refused before the clipboard is touched.
                if (profile.size > 65_536L) return Response(413)
                // A missing stamp counts as 0 and a negative one is clamped to 0.
                val stamp = json.optLong("stamp", 0L).coerceAtLeast(0)
                runBlocking(Dispatchers.Main) {
                    // [ClipboardClock.accept] decides whether the received value replaces the clipboard.
                    if (ClipboardClock.accept(stamp, profile.hash)) {
                        ClipboardManager.getInstance(context).androidClipboardManager.setPrimaryClip(
                            ClipData.newPlainText("cyime_received", profile.text),
                        )
                    }
                }
                // Answers with the stamp the clock now holds for this hash, or the sent stamp when
                // it holds none.
                Response(200, json(profile, ClipboardClock.stampOf(profile.hash) ?: stamp), etag = profile.hash)
            }
            method == "POST" && path == CODE_PATH -> {
                // A verification code is accepted only when it passes the shared verifier
                // and its hash and size match the text.
                val json = JSONObject(String(body))
                // Each failed check turns the chain to null: wrong version or type, no text, a
                // text the shared verifier rejects, or a hash or size that does not match.
                val code = json.takeIf { it.optInt("v") == 2 && it.optString("type") == "code" }
                    ?.optString("text")
                    ?.takeIf { VerificationCodeExtractor.isCode(it) }
                    ?.takeIf {
                        val bytes = it.toByteArray()
                        // Hash and size cover the same bytes; e.g. the text 123456 is 6 bytes, so
                        // size must be 6 and hash its SHA-256 in hex.
                        json.optString("hash") == ClipboardProfile.sha256Hex(bytes) &&
                            json.optLong("size", -1L) == bytes.size.toLong()
                    }
                    ?: return Response(400)
                val requestedTtl = json.optLong("ttl_ms", 0L)
                // A TTL under 5 s is refused, and over 180 s is cut down; e.g. 600000 becomes
                // 180000.
                if (requestedTtl < 5_000L) return Response(400)
                val ttlMs = requestedTtl.coerceAtMost(180_000L)
                runBlocking(Dispatchers.Main) {
                    val clipboard = ClipboardManager.getInstance(context)
                    val clip = ClipData.newPlainText("cyime_verification_code", code)
                    // Marked sensitive, with the time after which the code is cleared.
                    clip.description.extras = PersistableBundle().apply {
                        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                        // The expiry is wall-clock milliseconds, unlike the elapsed-realtime
                        // deadline used for pairing.
                        putLong("cyime.code_expires_at", System.currentTimeMillis() + ttlMs)
                    }
                    val clipboardManager = clipboard.androidClipboardManager
                    clipboardManager.setPrimaryClip(clip)
                    // The clip's timestamp is captured right after setting it; when it cannot be
                    // read no clearing timer is set.
                    runCatching { clipboardManager.primaryClipDescription?.timestamp }.getOrNull()?.let { timestamp ->
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Clear the code only while it is still the current clip.
                            runCatching {
                                val manager = clipboard.androidClipboardManager
                                if (manager.primaryClipDescription?.timestamp == timestamp) manager.clearPrimaryClip()
                            }
                        }, ttlMs)
                    }
                }
                Response(200, JSONObject().put("v", 2))
            }
            else -> Response(404)
        }
    }

    /**
     * Only text is carried, so has_data is always false and data_name null.
     */
    private fun json(profile: ClipboardProfile, stamp: Long): JSONObject =
        JSONObject()
            .put("type", "text")
            .put("text", profile.text)
            .put("hash", profile.hash)
            .put("size", profile.size)
            .put("has_data", false)
            .put("data_name", JSONObject.NULL)
            .put("source", "CyIME-Android")
            .put("stamp", stamp)

    /**
     * The whole exchange runs under lock, so two concurrent requests cannot both consume one offer
     * or both pass the device cap.
     */
    private fun handlePair(body: ByteArray): Response {
        return synchronized(lock) {
            if (body.size > 4096) return Response(413)
            val offer = pending ?: return Response(410)
            // A late request closes the expired window on the spot, so later ones get 410 without
            // checking the deadline again.
            if (SystemClock.elapsedRealtime() > offer.deadline) {
                closeOffer()
                return Response(410)
            }
            val json = runCatching { JSONObject(String(body)) }.getOrElse { return Response(400) }
            // A wrong version or pairing id answers 400 and does not count towards failures.
            if (json.optInt("v") != 2 || json.optString("pairing_id") != offer.pairingId) return Response(400)
            // MessageDigest.isEqual compares the secret without stopping at the first differing
            // byte.
            if (!MessageDigest.isEqual(json.optString("secret").toByteArray(), offer.secret.toByteArray())) {
                // Repeated failures close the window.
                if (++offer.failures >= 10) closeOffer()
                return Response(401)
            }
            val clientId = runCatching { UUID.fromString(json.getString("client_id")).toString() }.getOrNull()
                ?: return Response(400)
            val clientName = filterControl(json.optString("client_name"))
                .let { it.ifBlank { "CyIME 设备" }.take(64) }
            // Re-pairing one device is always allowed; only a new identity can overflow.
            val existing = _devices.value.firstOrNull { it.clientId == clientId }
            if (existing == null && _devices.value.size >= MAX_DEVICES) return Response(409)
            // The raw token exists only in this response; the host keeps just its hash.
            val token = token()
            val device = HostedDevice(
                deviceId = existing?.deviceId ?: UUID.randomUUID().toString(),
                clientId = clientId,
                name = clientName,
                tokenHash = ClipboardProfile.sha256Hex(token.toByteArray()),
            )
            val next = listOf(device) + _devices.value.filterNot { it.clientId == clientId }
            saveDevices(next) // success means durable; a write failure must not certify
            _devices.value = next
            // One window pairs one client; any further pair request gets 410.
            closeOffer()
            _status.value = "已连接 $clientName"
            // 201 carries the host's id and name along with the token, and is the only place
            // access_token is sent.
            Response(
                201,
                JSONObject()
                    .put("v", 2)
                    .put("server_id", serverId())
                    .put("server_name", deviceName())
                    .put("device_id", device.deviceId)
                    .put("access_token", token),
            )
        }
    }

    /**
     * Returns the device whose stored hash matches the bearer token, or null for a missing,
     * malformed or unknown token.
     */
    private fun authorize(headers: Map<String, String>): HostedDevice? {
        val bearer = headers["authorization"]?.takeIf { it.startsWith("Bearer ") } ?: return null
        val token = bearer.removePrefix("Bearer ").trim()
        // The shape is checked before hashing, so only tokens of the length token() produces are
        // ever hashed.
        if (!token.matches(Regex("[A-Za-z0-9_-]{43}"))) return null
        // Constant-time over the digest bytes, never over the token itself.
        val digest = ClipboardProfile.sha256Hex(token.toByteArray()).toByteArray()
        // Compares the hex text of the digest with each stored hex hash.
        return _devices.value.firstOrNull { MessageDigest.isEqual(it.tokenHash.toByteArray(), digest) }
    }

    /**
     * Run on the main thread via runBlocking; returns null whenever nothing may be served.
     */
    private fun readClipboardText(): ClipboardProfile? {
        // Nothing is served in manual mode, from a sensitive editor, during clipboard
        // search or in incognito mode.
        if (manual ||
            sensitiveEditor ||
            clipboardSearch ||
            SettingsPreferences.isIncognito(context)
        ) return null
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // 0 when there is no clip description; a SecurityException means the app may not read the
        // clipboard now, so nothing is served.
        val stamp = try {
            clipboard.primaryClipDescription?.timestamp ?: 0L
        } catch (_: SecurityException) {
            return null // clipboard access denied
        }
        // Same non-zero timestamp means the same clip, so the cached result, null included, is
        // returned without reading the clip again.
        lastServed?.let { (cached, profile) -> if (stamp != 0L && cached == stamp) return profile }
        val clip = try {
            clipboard.primaryClip
        } catch (_: SecurityException) {
            null
        } ?: return null
        val description = clip.description
        val profile = clip
            .takeUnless {
                // Clips marked sensitive, and codes placed by the code path, are never served
                // back.
                description.extras?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE, false) == true ||
                    description.label == "cyime_verification_code"
            }
            ?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)?.text?.toString()
            ?.takeUnless { it.isBlank() || it.contains('\u0000') || ContactSuggestions.isContactText(it) }
            ?.let { ClipboardProfile.fromText(it) }
            ?.takeIf { it.size <= 65_536L }
        // The result is cached even when null, so a filtered clip stays filtered until the
        // clipboard changes.
        lastServed = description.timestamp to profile
        return profile
    }

    // endregion

    // region HTTP/1.1 over the stream

    private fun write(output: OutputStream, response: Response) {
        // A response without a body sends zero bytes with Content-Length 0.
        val bytes = response.body?.toString()?.toByteArray() ?: ByteArray(0)
        // Reason phrases exist only for success codes; every other code is sent with "Error".
        val reason = when (response.code) {
            200 -> "OK"
            201 -> "Created"
            204 -> "No Content"
            304 -> "Not Modified"
            else -> "Error"
        }
        val head = buildString {
            append("HTTP/1.1 ${response.code} $reason\r\n")
            // Each connection carries one request, and the peer is told the server closes
            // afterwards.
            append("Cache-Control: no-store\r\nConnection: close\r\n")
            if (bytes.isNotEmpty()) append("Content-Type: application/json; charset=utf-8\r\n")
            append("Content-Length: ${bytes.size}\r\n")
            // The hash is sent quoted, the form GET strips again when reading If-None-Match.
            response.etag?.let { append("ETag: \"$it\"\r\n") }
            append("\r\n")
        }
        // The head is pure ASCII; the JSON body is sent as its UTF-8 bytes.
        output.write(head.toByteArray(Charsets.US_ASCII))
        output.write(bytes)
        output.flush()
    }

    // endregion

    // region Keystore certificate

    private fun createKey() {
        // Creates a P-256 signing key in the Android Keystore together with a self-signed
        // certificate for the subject given below.
        val now = System.currentTimeMillis()
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_SIGN,
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_NONE)
            .setCertificateSubject(X500Principal("CN=CyIME Device"))
            .setCertificateSerialNumber(BigInteger(64, random).abs().add(BigInteger.ONE))
            .setCertificateNotBefore(Date(now - 86_400_000L))
            .setCertificateNotAfter(Date(now + 30L * 365 * 86_400_000L))
            .build()
        val generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        generator.initialize(spec)
        generator.generateKeyPair()
    }

    /** Drops control characters and keeps at most 64 characters. */
    private fun filterControl(raw: String): String = raw.filterNot { it.isISOControl() }.take(64)

    /**
     * Also sets fingerprint as a side effect, so fingerprint is current only after start has
     * called this.
     */
    private fun keyManager(): X509ExtendedKeyManager {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The key is generated only when the alias is missing, so later starts reuse the same
        // certificate and pin.
        if (!keyStore.containsAlias(KEY_ALIAS)) createKey()
        val certificate = keyStore.getCertificate(KEY_ALIAS)
        // The pin peers check: SHA-256 over the encoded certificate.
        fingerprint = ClipboardProfile.sha256Hex(certificate.encoded)
        // Keystore entries take no password, hence null.
        val privateKey = keyStore.getKey(KEY_ALIAS, null) as PrivateKey
        val chain = arrayOf(certificate as X509Certificate)
        // Only the single Keystore entry is ever offered, and never as a client.
        return object : X509ExtendedKeyManager() {
            // The host never authenticates as a TLS client, so no client alias is offered.
            override fun getClientAliases(keyType: String?, issuers: Array<Principal>?): Array<String>? = null
            override fun chooseClientAlias(keyType: Array<String>?, issuers: Array<Principal>?, socket: Socket?): String? = null
            override fun getServerAliases(keyType: String?, issuers: Array<Principal>?) = arrayOf(KEY_ALIAS)
            override fun chooseServerAlias(keyType: String?, issuers: Array<Principal>?, socket: Socket?) = KEY_ALIAS
            override fun chooseEngineServerAlias(keyType: String?, issuers: Array<Principal>?, engine: SSLEngine?) = KEY_ALIAS
            override fun getCertificateChain(alias: String?) = chain
            override fun getPrivateKey(alias: String?): PrivateKey = privateKey
        }
    }

    /**
     * 32 random bytes give 43 characters of URL-safe Base64 without padding, the form authorize
     * and the peer paths require.
     */
    private fun token(): String = ByteArray(32).also { random.nextBytes(it) }
        .let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

    // endregion

    // region mDNS

    private fun register(port: Int) {
        // The service name is the server id with hyphens removed, so a 36-character UUID
        // contributes 32 hex characters.
        val info = NsdServiceInfo().apply {
            serviceName = "CyIME-${serverId().replace("-", "")}"
            serviceType = "_cyime-clip._tcp."
            this.port = port
            // TXT attributes give browsing peers the protocol version, host id, platform and
            // display name before connecting.
            setAttribute("v", "2")
            setAttribute("id", serverId())
            setAttribute("kind", "android")
            setAttribute("name", deviceName())
        }
        // Registration results are only logged; nsdListener is set even if registration later
        // fails, so refresh does not register again until unregister clears it.
        val listener = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(info: NsdServiceInfo) = Unit
            override fun onUnregistrationFailed(info: NsdServiceInfo, errorCode: Int) = Unit
            override fun onServiceUnregistered(info: NsdServiceInfo) = Unit
            override fun onRegistrationFailed(info: NsdServiceInfo, errorCode: Int) {
                Log.w("DeviceHost", "nsd register failed ($errorCode)")
            }
        }
        nsdListener = listener
        // runCatching drops any exception thrown by registerService.
        runCatching {
            context.getSystemService(Context.NSD_SERVICE).let { it as NsdManager }.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
        }
    }

    private fun unregister() {
        // No-op when nothing is registered; nsdListener is cleared even when unregisterService
        // throws.
        val listener = nsdListener ?: return
        runCatching { context.getSystemService(Context.NSD_SERVICE).let { it as NsdManager }.unregisterService(listener) }
        nsdListener = null
    }

    // endregion
}
