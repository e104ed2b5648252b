package com.melrorio.xime

import java.security.KeyPair
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.cert.X509Certificate
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.HttpUrl
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * A loopback HTTPS server that the app's own clients trust. Its certificate (local-https.p12, for localhost and
 * 127.0.0.1) is the test JVM's trust store from the start (pom's argLine), so a client built before any test serves
 * HTTPS (the download clients keep the trust they were built with) trusts it too.
 */
object LocalHttps {
    private val cert: HeldCertificate = KeyStore.getInstance("PKCS12").run {
        LocalHttps::class.java.getResourceAsStream("/local-https.p12")!!.use { load(it, "changeit".toCharArray()) }
        val certificate = getCertificate("local") as X509Certificate
        HeldCertificate(KeyPair(certificate.publicKey, getKey("local", "changeit".toCharArray()) as PrivateKey), certificate)
    }

    /** Serves [server] over HTTPS. */
    fun start(server: MockWebServer) {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory())
        server.start()
    }

    fun stop(server: MockWebServer) = server.close()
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

/** Serves [marketSchemeIndex] at the server's /store/ and the package [pkg] it names; any other path is 404. */
fun serveMarketSchemes(server: MockWebServer, pkg: ByteArray) {
    val index = marketSchemeIndex(server.url("/store/"), pkg)
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
            "/store/schemes/index.yaml" -> MockResponse.Builder().body(index).build()
            "/store/pkg/market_pinyin.zip" -> MockResponse.Builder().body(okio.Buffer().write(pkg)).build()
            else -> MockResponse.Builder().code(404).build()
        }
    }
}
