package com.melrorio.xime.plugin.core.lua.crypto

/** Digests and random bytes for plugin scripts (request signing). */
interface CryptoHostApi {
    fun sha256Hex(data: ByteArray): String
    fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray
    fun randomBytes(count: Int): ByteArray
}
