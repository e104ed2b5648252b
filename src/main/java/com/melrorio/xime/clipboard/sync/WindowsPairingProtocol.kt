package com.melrorio.xime.clipboard.sync

import com.melrorio.xime.plugin.core.api.ClipboardProfile
import org.json.JSONObject
import java.net.InetAddress
import java.net.URI
import java.util.Base64
import java.util.UUID

/**
 * The wire model shared by both ends of the device link: the pairing QR code, the origins and
 * certificate pins peers may use, and the clipboard body.
 */
object WindowsPairingProtocol {
    /** A scanned pairing code: who offers it, where to reach it, and the one-time secret. */
    data class Offer(
        val serverId: String,
        val name: String,
        val endpoints: List<String>,
        val fingerprint: String,
        val pairingId: String,
        val secret: String,
        val expiresAt: Long,
    )

    /**
     * Reads a pairing URI "…://pair?v=2&data=<base64url JSON>". Throws when it is malformed, of
     * another version, expired, or names an endpoint or pin that [localOrigin] or [fingerprint]
     * refuse.
     */
    fun offer(text: String): Offer {
        val uri = URI(text.trim())
        require(uri.host == "pair" || uri.rawSchemeSpecificPart.startsWith("//pair")) { "not a pairing code" }
        val query = uri.rawQuery.orEmpty().split('&').mapNotNull {
            val eq = it.indexOf('=')
            if (eq > 0) it.substring(0, eq) to it.substring(eq + 1) else null
        }.toMap()
        require(query["v"] == "2") { "unsupported version" }
        val json = JSONObject(String(Base64.getUrlDecoder().decode(requireNotNull(query["data"])), Charsets.UTF_8))
        require(json.getInt("v") == 2)
        val array = json.getJSONArray("endpoints")
        val endpoints = (0 until array.length()).map { localOrigin(array.getString(it)) }
        require(endpoints.isNotEmpty()) { "no endpoint" }
        val expiresAt = json.optLong("expires_at", 0L)
        require(expiresAt == 0L || expiresAt * 1000L > System.currentTimeMillis()) { "pairing code expired" }
        val secret = json.getString("secret")
        require(secret.isNotBlank())
        return Offer(
            serverId = UUID.fromString(json.getString("server_id")).toString(),
            name = json.optString("name").filterNot { it.isISOControl() }.take(64),
            endpoints = endpoints,
            fingerprint = fingerprint(json.getString("certificate_sha256")),
            pairingId = json.getString("pairing_id"),
            secret = secret,
            expiresAt = expiresAt,
        )
    }

    /**
     * Accepts only "https://host:port" on this network (a loopback, link-local or private
     * address, or an mDNS .local name) and returns it without path or trailing slash.
     */
    fun localOrigin(origin: String): String {
        val uri = URI(origin)
        require(uri.scheme == "https") { "https only" }
        require(uri.port in 1..65_535) { "port missing" }
        require(uri.rawPath.isNullOrEmpty() || uri.rawPath == "/") { "origin has a path" }
        require(uri.rawQuery == null && uri.rawUserInfo == null)
        val host = requireNotNull(uri.host).removePrefix("[").removeSuffix("]")
        val local = host.endsWith(".local", ignoreCase = true) || run {
            require(host.all { it.isDigit() || it == '.' || it == ':' || it in 'a'..'f' || it in 'A'..'F' || it == '%' }) { "not an address" }
            val address = InetAddress.getByName(host)
            address.isLoopbackAddress || address.isLinkLocalAddress || address.isSiteLocalAddress ||
                (address.address.size == 16 && (address.address[0].toInt() and 0xFE) == 0xFC)
        }
        require(local) { "not a local address" }
        return "https://${uri.rawAuthority}"
    }

    /** A certificate pin: SHA-256 as 64 lowercase hex digits. */
    fun fingerprint(pin: String): String {
        val normalized = pin.replace(":", "").lowercase()
        require(normalized.length == 64 && normalized.all { it in '0'..'9' || it in 'a'..'f' }) { "bad certificate pin" }
        return normalized
    }

    /** The clipboard body ({"type":"text","text","hash","size"}), checked against its own hash and size. */
    fun profile(json: JSONObject): ClipboardProfile {
        require(json.optString("type", "text") == "text") { "only text is synced" }
        val profile = ClipboardProfile.fromText(json.getString("text"))
        require(json.optString("hash", profile.hash) == profile.hash) { "hash mismatch" }
        require(json.optLong("size", profile.size) == profile.size) { "size mismatch" }
        return profile
    }

    /** The clipboard body sent to a peer. */
    fun body(profile: ClipboardProfile, stamp: Long): JSONObject = JSONObject()
        .put("type", "text")
        .put("text", profile.text)
        .put("hash", profile.hash)
        .put("size", profile.size)
        .put("stamp", stamp)
}
