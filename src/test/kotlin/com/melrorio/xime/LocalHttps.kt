package com.melrorio.xime

import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import mockwebserver3.MockWebServer
import okhttp3.HttpUrl
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * A loopback HTTPS server that the app's own clients trust, through the JVM's trust store. One certificate
 * for the whole run: the download clients keep the trust they were built with.
 */
object LocalHttps {
    private val cert: HeldCertificate =
        HeldCertificate.Builder().addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build()

    /** Serves [server] over HTTPS and trusts it; the trust store is written under [dir]. */
    fun start(server: MockWebServer, dir: File) {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory())
        val trust = File(dir, "trust.p12")
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("local", cert.certificate)
            trust.outputStream().use { store(it, "changeit".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trust.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        server.start()
    }

    fun stop(server: MockWebServer) {
        server.close()
        System.clearProperty("javax.net.ssl.trustStore")
        System.clearProperty("javax.net.ssl.trustStorePassword")
        System.clearProperty("javax.net.ssl.trustStoreType")
    }
}

/** The SHA-256 of [bytes] in hex, as the store's indexes give it. */
fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/**
 * A scheme store index at [base]: market_pinyin, its current version 2 the package [pkg], its version 1
 * naming a checksum that no package served matches; both download from [base]pkg/market_pinyin.zip.
 */
fun marketSchemeIndex(base: HttpUrl, pkg: ByteArray): String = """
    schemes:
      - id: market_pinyin
        name: 市场拼音
        current_version: "2"
        versions:
          - {version: "2", sha256: ${sha256Hex(pkg)}, downloadUrl: ["${base}pkg/market_pinyin.zip"]}
          - {version: "1", sha256: ${sha256Hex("old".toByteArray())}, downloadUrl: ["${base}pkg/market_pinyin.zip"]}
""".trimIndent()
