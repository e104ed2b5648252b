package com.melrorio.xime.clipboard.sync

/**
 * A paired computer: its id, shown name, https origin on the local network, the SHA-256 pin of its
 * TLS certificate, the bearer token it issued, and the client id of the hosted device it belongs
 * to (empty for peers this phone paired with by itself).
 */
data class WindowsPeer(
    val id: String,
    val name: String,
    val origin: String,
    val fingerprint: String,
    val token: String,
    val clientId: String = "",
)
