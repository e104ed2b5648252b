/*
 * Checks that the model store reads its index and model files from a MockWebServer started through
 * LocalHttps, whose base URL is written into rime/xime.custom.yaml under store_index.base_urls.
 * setUp serves a YAML index of three models, answers /store/gloss.tsv with the gloss bytes and
 * everything else with 404; each file entry carries the SHA-256 and length of those bytes. Most
 * tests first call ModelManager.loadFromRemote so the catalog holds the served versions, then
 * download through ModelManager or DefaultModelInstaller and check downloadStates, the installed
 * version and the files on disk. The last test builds its own ModelInfo with a digest the served
 * bytes can't meet.
 */
package com.melrorio.xime.model

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.LocalHttps
import com.melrorio.xime.sha256Hex
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import com.melrorio.xime.plugin.core.lua.OfflineTranslateListener
import com.melrorio.xime.translate.OfflineTranslateHostApiImpl
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The store's model index, and the model files, come from a local HTTPS server named in xime.custom.yaml. */
@RunWith(RobolectricTestRunner::class)
class ModelDownloadTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    /**
     * One tab-separated line; its SHA-256 and length fill the digest and size of every file in the
     * index.
     */
    private val gloss = "你好\thello\n".toByteArray()


    @Before
    fun setUp() {
        LocalHttps.start(server)
        // Ends in a slash, so "${base}gloss.tsv" resolves to /store/gloss.tsv and the index to
        // /store/models/index.yaml.
        val base = server.url("/store/")
        // All three translate-zh-en files come from gloss.tsv, so each passes its digest; words-es
        // v2 lists libwords.so, a native library.
        val index = """
            models:
              - id: candidate-gloss
                versions:
                  - version: v13
                    size: 1 KB
                    files:
                      - {name: cyime_gloss-v13.tsv, url: "${base}gloss.tsv", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
              - id: translate-zh-en
                versions:
                  - version: v2
                    files:
                      - {name: model.zhen.intgemm.alphas.bin, url: "${base}gloss.tsv", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
                      - {name: vocab.zhen.spm, url: "${base}gloss.tsv", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
                      - {name: lex.50.50.zhen.s2t.bin, url: "${base}gloss.tsv", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
              - id: words-es
                versions:
                  - version: v2
                    files:
                      - {name: cyime-words-es-v2.txt, url: "${base}words.txt", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
                      - {name: libwords.so, url: "${base}libwords.so", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
        """.trimIndent()
        // Routes on the encoded path alone, so any method or query gets the same body.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
                "/store/models/index.yaml" -> MockResponse.Builder().body(index).build()
                "/store/gloss.tsv" -> MockResponse.Builder().body(okio.Buffer().write(gloss)).build()
                else -> MockResponse.Builder().code(404).build()
            }
        }
        File(app.filesDir, "rime").mkdirs()
        // The store looks for its index under the base URL listed here; the dispatcher answers it
        // at base plus models/index.yaml.
        File(app.filesDir, "rime/xime.custom.yaml").writeText("store_index:\n  base_urls: [\"$base\"]\n")
        // Reset before each test so a fetch time left by an earlier test does not carry into
        // loadFromRemote.
        RemoteModelVersions.lastFetch = 0L
    }

    @After
    fun tearDown() {
        LocalHttps.stop(server)
    }

    @Test
    fun remoteVersionDownloadsChecksAndInstallsWhileCodeIsRefused() {
        ModelManager.loadFromRemote(app)
        val model = ModelManager.getModel("candidate-gloss")!!
        // v12 is not in the served index, so the catalog keeps a version it already knew, after
        // the remote v13.
        assertEquals(listOf("v13", "v12"), model.versions.map { it.version })

        runBlocking { ModelManager.downloadModel(app, model) }
        // The state's text is the failure message, so a failed download shows its error.
        assertTrue(ModelManager.downloadStates.value["candidate-gloss"].toString(), ModelManager.downloadStates.value["candidate-gloss"] is ModelDownloadState.Complete)
        assertEquals("v13", ModelManager.installedVersionOf(app, model)?.version)
        // The file is saved in the model's storage folder under the name the index gives it.
        val installed = File(ModelManager.getModelStorageDir(app, model), "cyime_gloss-v13.tsv")
        assertTrue(installed.readBytes().contentEquals(gloss))

        // A version carrying a native library never enters the catalog, and can't be installed by hand.
        val words = ModelManager.getModel("words-es")!!
        // The served v2 carries libwords.so, and the catalog keeps only v1.
        assertEquals(listOf("v1"), words.versions.map { it.version })
        val code = ModelVersion("v2", files = listOf(ModelFile("libwords.so", "", sha256Hex(gloss), gloss.size.toLong())))
        // The lambda hands over the installed gloss file, whose bytes match the digest, so the
        // refusal comes from the .so file and not from a bad checksum.
        val result = runCatching { ModelManager.installLocal(app, words, code) { installed } }
        assertTrue(result.isFailure)
        assertFalse(ModelManager.isModelDownloaded(app, words))
    }

    @Test
    fun offlineTranslationRunsOnTheDownloadedModel() {
        ModelManager.loadFromRemote(app)
        val api = OfflineTranslateHostApiImpl(app)
        assertEquals("missing", api.status("zh", "en").state)
        runBlocking { ModelManager.downloadModel(app, ModelManager.getModel("translate-zh-en")!!) }
        // Upper-case "ZH" still finds the downloaded model.
        assertEquals("ready", api.status("ZH", "en").state)

        // Callbacks may come on another thread; the queue passes their outcome back, and poll
        // waits up to 10 seconds for it.
        val done = LinkedBlockingQueue<String>()
        api.translate("你好", "zh", "en", object : OfflineTranslateListener {
            override fun onDone(text: String) { done.add("done:$text") }
            override fun onError(message: String) { done.add("error:$message") }
        })
        // The stand-in engine loads the model's files and hands the text back.
        assertEquals("done:你好", done.poll(10, TimeUnit.SECONDS))
        api.translate("hi", "en", "zh", object : OfflineTranslateListener {
            override fun onDone(text: String) { done.add("done:$text") }
            override fun onError(message: String) { done.add("error:$message") }
        })
        // No en→zh model is in the index, so the call fails with the message for a model not yet
        // downloaded.
        assertEquals("error:离线翻译模型还没下载", done.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun guidedModelWaitsForWifiOnMobileDataAndInstallsOnceAllowed() {
        ModelManager.loadFromRemote(app)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        // With false the guided download is held on mobile data: start's job ends without
        // installing.
        DefaultModelInstaller.requestGuided(app, setOf("candidate-gloss"), false)
        runBlocking { DefaultModelInstaller.start(app).join() }
        // The bytes held back for Wi-Fi are counted here.
        assertTrue(DefaultModelInstaller.waitingForWifiBytes.value > 0L)
        assertFalse(ModelManager.isModelDownloaded(app, "candidate-gloss"))

        // The same request with true goes ahead on mobile data and clears the waiting count.
        DefaultModelInstaller.requestGuided(app, setOf("candidate-gloss"), true)
        runBlocking { DefaultModelInstaller.start(app).join() }
        assertEquals(0L, DefaultModelInstaller.waitingForWifiBytes.value)
        assertTrue(ModelManager.isModelDownloaded(app, "candidate-gloss"))
    }

    @Test
    fun fileThatFailsItsDigestIsNotInstalled() {
        // The digest is of "other", so the gloss bytes served at this URL never match it.
        val model = ModelInfo(
            "candidate-gloss", "gloss", "", ModelCategory.OTHER,
            listOf(ModelVersion("v13", files = listOf(ModelFile("g.tsv", server.url("/store/gloss.tsv").toString(), sha256Hex("other".toByteArray()), gloss.size.toLong())))),
        )
        runBlocking { ModelManager.downloadModel(app, model) }
        // The mismatch ends as an Error state, and no version counts as installed.
        assertTrue(ModelManager.downloadStates.value["candidate-gloss"] is ModelDownloadState.Error)
        assertNull(ModelManager.installedVersionOf(app, model))
    }
}
