/*
 * Holds the saved and paired computers as state flows, rebuilt from encrypted preferences in
 * `initialize` and written back by `persist`. `pairQr` checks a scanned offer, tries its endpoints
 * in order, and then saves the granted token with that computer first in the list. `updatePolling`
 * starts two jobs while a computer is paired: a monitor that pulls the computer's clipboard on a
 * timer or when `reconnect` fires, and a pusher that sends local copies. `lastHash` and the
 * transport's `acceptedHash` are shared by both jobs, so pulled text is not pushed back.
 * `initialize` must run before anything that reads `context` or preferences.
 */
package com.melrorio.xime.clipboard.sync

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.util.Log
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.plugin.SecureValueCipher
import com.melrorio.xime.plugin.core.api.ClipboardProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * The computers this phone shares its clipboard with: pairing by QR code, the saved list, and the
 * loop that sends local copies to the paired computer and takes its new clipboard text.
 */
object WindowsDevices {
    private const val PREFS = "windows_devices"

    lateinit var context: Context
        private set
    /**
     * The SupervisorJob keeps one failed job from cancelling the monitor, pusher or discovery.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val transport = WindowsSecureTransport()

    internal val _saved = MutableStateFlow<List<WindowsPeer>>(emptyList())
    val saved: StateFlow<List<WindowsPeer>> = _saved.asStateFlow()
    internal val _paired = MutableStateFlow<WindowsPeer?>(null)
    val paired: StateFlow<WindowsPeer?> = _paired.asStateFlow()
    internal val _status = MutableStateFlow("")
    val status: StateFlow<String> = _status.asStateFlow()
    internal val _confirmation = MutableStateFlow<WindowsPairingConfirmation?>(null)
    val confirmation: StateFlow<WindowsPairingConfirmation?> = _confirmation.asStateFlow()

    /** Peers known to accept pushes since they last (re)introduced themselves. */
    val pushReady: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** Wakes the monitor for an immediate exchange. */
    val reconnect = Channel<Unit>(Channel.CONFLATED)
    /** A catch-up with the paired computer waits for the keyboard to show. */
    var catchUpDue = false
    var keyboardShown = false
        set(value) {
            // Showing the keyboard while a catch-up is due clears the flag and wakes the monitor
            // once. `trySend` on a conflated channel does not suspend.
            field = value
            if (value && catchUpDue) {
                catchUpDue = false
                reconnect.trySend(Unit)
            }
        }
    /** The running pairing attempt. */
    var pairing: Job? = null
    private var monitor: Job? = null
    private var pusher: Job? = null
    private var discovery: Job? = null
    /**
     * Hash of the last text pushed successfully or pulled, passed with every pull request.
     */
    private var lastHash: String? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
        DeviceHost.context = this.context
        // An unreadable list becomes empty, so the next `persist` overwrites the stored value.
        val peers = runCatching { load() }.getOrElse {
            Log.w("WindowsDevices", "saved computers unreadable", it)
            emptyList()
        }
        _saved.value = peers
        val pairedId = prefs().getString("paired", null)
        // A missing or stale stored id falls back to the first saved computer.
        _paired.value = peers.firstOrNull { it.id == pairedId } ?: peers.firstOrNull()
        updatePolling()
    }

    private fun prefs() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun load(): List<WindowsPeer> {
        val raw = prefs().getString("peers", null) ?: return emptyList()
        val array = JSONArray(requireNotNull(SecureValueCipher.decrypt(raw)))
        return (0 until array.length()).map {
            val o = array.getJSONObject(it)
            // Entries saved without "client_id" load with an empty string.
            WindowsPeer(o.getString("id"), o.getString("name"), o.getString("origin"), o.getString("fingerprint"),
                o.getString("token"), o.optString("client_id"))
        }
    }

    /** Writes the list (tokens encrypted) and which computer is paired; throws when it can't. */
    fun persist(peers: List<WindowsPeer>) {
        val array = JSONArray()
        peers.forEach {
            array.put(JSONObject().put("id", it.id).put("name", it.name).put("origin", it.origin)
                .put("fingerprint", it.fingerprint).put("token", it.token).put("client_id", it.clientId))
        }
        // The stored paired id is kept only if that computer is still in the list, otherwise the
        // first one is used. `commit` writes synchronously, and `check` throws when it reports
        // failure.
        val pairedId = _paired.value?.id?.takeIf { id -> peers.any { it.id == id } } ?: peers.firstOrNull()?.id
        check(prefs().edit().putString("peers", SecureValueCipher.encrypt(array.toString())).putString("paired", pairedId).commit())
    }

    /**
     * Pairs with the computer whose QR code was scanned: sends the one-time secret, stores the
     * token it grants and makes it the paired computer.
     */
    suspend fun pairQr(text: String?) {
        // A bad code only sets the status. It returns before `try`, so no confirmation is shown.
        val offer = runCatching { WindowsPairingProtocol.offer(text.orEmpty()) }.getOrElse {
            _status.value = "不是有效的配对二维码"
            return
        }
        // Takes the first three digest bytes as a big-endian number, modulo 1 000 000. For
        // example, bytes 01 02 03 give 65 536 + 512 + 3 = 66 051, shown as "066051".
        val code = MessageDigest.getInstance("SHA-256").digest("${offer.pairingId}:${offer.secret}".toByteArray())
            .let { ((it[0].toLong() and 0xFF shl 16) or (it[1].toLong() and 0xFF shl 8) or (it[2].toLong() and 0xFF)) % 1_000_000 }
        _confirmation.value = WindowsPairingConfirmation(offer.name, "%06d".format(code))
        _status.value = "正在连接 ${offer.name}…"
        try {
            val body = JSONObject().put("v", 2).put("pairing_id", offer.pairingId).put("secret", offer.secret)
                .put("client_id", DeviceHost.serverId()).put("client_name", Build.MODEL.orEmpty())
            var reply: Pair<Int, JSONObject?>? = null
            // Endpoints are tried in order, and the first one that returns any reply at all is
            // kept as the origin.
            var origin = offer.endpoints.first()
            for (endpoint in offer.endpoints) {
                // The probe carries an empty token because no token has been granted yet.
                val probe = WindowsPeer(offer.serverId, offer.name, endpoint, offer.fingerprint, "")
                reply = runCatching { WindowsSecureTransport.request(probe, "/api/pair", body, false, null) }.getOrNull()
                origin = endpoint
                if (reply != null) break
            }
            val json = reply?.second
            if (reply == null || reply.first != 201 || json == null) {
                _status.value = when (reply?.first) {
                    null -> "连不上 ${offer.name}，请确认在同一网络"
                    401, 410 -> "配对码已失效，请在电脑上重新显示二维码"
                    409 -> "${offer.name} 已连满设备"
                    else -> "配对失败（${reply.first}）"
                }
                return
            }
            // A reply naming another server throws. The catch below turns that into the generic
            // failure message.
            require(json.getString("server_id") == offer.serverId) { "server id changed" }
            val peer = WindowsPeer(
                offer.serverId,
                json.optString("server_name").ifBlank { offer.name }.filterNot { it.isISOControl() }.take(64),
                origin, offer.fingerprint, json.getString("access_token"),
            )
            // The new peer goes first and replaces any older entry with the same id.
            val next = listOf(peer) + _saved.value.filterNot { it.id == peer.id }
            withContext(Dispatchers.Main) {
                // `_paired` is set before `persist`, so the stored paired id is this peer.
                _paired.value = peer
                persist(next)
                _saved.value = next
            }
            _status.value = "已连接 ${peer.name}"
            transport.status(peer)
            updatePolling()
        } catch (e: Exception) {
            Log.w("WindowsDevices", "pairing failed", e)
            _status.value = "配对失败，请重试"
        } finally {
            // Runs on every exit from `try`, including cancellation through `cancelPairing`.
            _confirmation.value = null
        }
    }

    fun cancelPairing() {
        pairing?.cancel()
        pairing = null
        // Cleared here as well because cancellation only takes effect at the pairing job's next
        // suspension point.
        _confirmation.value = null
    }

    /** Forgets a computer; the next one saved becomes the paired one. */
    fun remove(peer: WindowsPeer) {
        val next = _saved.value.filterNot { it.id == peer.id }
        // Updated before `persist` so the stored paired id already excludes the removed computer.
        if (_paired.value?.id == peer.id) _paired.value = next.firstOrNull()
        persist(next)
        _saved.value = next
        transport.statuses.remove(WindowsSecureTransport.key(peer))
        updatePolling()
    }

    /** Runs the exchange loop while a computer is paired, and stops it otherwise. */
    fun updatePolling() {
        if (_paired.value == null) stop() else startMonitor()
    }

    /**
     * Sends each new local copy to the paired computer, and takes the computer's clipboard when it
     * changed: on every pull interval, and at once when [reconnect] is signalled.
     */
    fun startMonitor() {
        // Each job is launched only when it is not already active, so repeated calls are harmless.
        if (monitor?.isActive != true) {
            monitor = scope.launch {
                while (true) {
                    // The paired computer is read again on every round, so a switch takes effect
                    // on the next pull.
                    _paired.value?.let { pull(it) }
                    val seconds = prefs().getInt("pull_interval_s", PairingQrDecoder.PULL_INTERVAL_CHOICES_S.first())
                    // A timeout returns null and the loop simply continues. For example, a 30 s
                    // setting waits 30 000 ms unless `reconnect` fires first.
                    withTimeoutOrNull(seconds * 1000L) { reconnect.receive() }
                }
            }
        }
        if (pusher?.isActive != true) {
            pusher = scope.launch {
                ClipboardManager.getInstance(context).clipboardChanged.collect { item ->
                    val peer = _paired.value ?: return@collect
                    val profile = ClipboardProfile.fromText(item.text)
                    // Text that equals the last accepted pull is skipped so it is not echoed back.
                    // Text over 64 KiB is skipped too.
                    if (profile.hash == transport.acceptedHash || profile.size > 65_536L) return@collect
                    val stamp = ClipboardClock.noteLocal(item.timestamp, profile.hash)
                    // `lastHash` moves only when the push reports success.
                    if (transport.push(peer, profile, stamp)) lastHash = profile.hash
                }
            }
        }
    }

    /** Takes the peer's clipboard text when it is newer than what this phone holds. */
    private suspend fun pull(peer: WindowsPeer) {
        // A failed request only updates the status, and the monitor tries again next round.
        val (code, json) = runCatching { WindowsSecureTransport.request(peer, "/api/clipboard", null, true, lastHash) }
            .getOrElse {
                _status.value = "连不上 ${peer.name}"
                return
            }
        // A 401 updates the status, then the next line returns because the code is not 200.
        if (code == 401) _status.value = "${peer.name} 已撤销配对，请重新连接"
        if (code != 200 || json == null) return
        val profile = runCatching { WindowsPairingProtocol.profile(json) }.getOrNull() ?: return
        // Set before the clock check, so a rejected text is still recorded as seen.
        lastHash = profile.hash
        // A missing stamp counts as 0, and a negative one is raised to 0.
        if (!ClipboardClock.accept(json.optLong("stamp", 0L).coerceAtLeast(0L), profile.hash)) return
        // Set before writing, so the pusher skips the clipboard change this write causes.
        transport.acceptedHash = profile.hash
        withContext(Dispatchers.Main) {
            ClipboardManager.getInstance(context).androidClipboardManager
                .setPrimaryClip(ClipData.newPlainText("windows_received", profile.text))
        }
    }

    /** Checks every saved computer once, so their status is fresh. */
    fun startDiscovery() {
        if (discovery?.isActive == true) return
        // Peers are checked one after another in a single pass over the list as it is at launch.
        discovery = scope.launch { _saved.value.forEach { transport.status(it) } }
    }

    /** A quick reachability check while the keyboard opens. */
    fun discoverBriefly() {
        startDiscovery()
        scope.launch {
            delay(10_000L)
            // Cancels whatever discovery job is stored once 10 s have passed.
            discovery?.cancel()
        }
    }

    /**
     * Leaves the pairing job and `lastHash` as they are.
     */
    fun stop() {
        monitor?.cancel()
        monitor = null
        pusher?.cancel()
        pusher = null
        discovery?.cancel()
        discovery = null
    }
}
