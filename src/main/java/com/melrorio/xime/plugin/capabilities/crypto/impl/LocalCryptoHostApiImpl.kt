package com.melrorio.xime.plugin.capabilities.crypto.impl

import com.melrorio.xime.plugin.core.lua.crypto.CryptoHostApi
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Digests computed on the device, for plugins that sign their requests. */
class LocalCryptoHostApiImpl : CryptoHostApi {
    private val random = SecureRandom()

    override fun sha256Hex(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    override fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data)
        }

    override fun randomBytes(count: Int): ByteArray = ByteArray(count.coerceIn(0, 1024)).also(random::nextBytes)
}
