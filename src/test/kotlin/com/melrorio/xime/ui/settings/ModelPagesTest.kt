package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.LocalHttps
import com.melrorio.xime.model.ModelDownloadState
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.model.RemoteModelVersions
import com.melrorio.xime.rime.text
import com.melrorio.xime.sha256Hex
import com.melrorio.xime.ui.settings.SettingsPageDriver.all
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The model pages of the settings: a market model's detail page and the models on this device. */
@RunWith(RobolectricTestRunner::class)
class ModelPagesTest {
    private val server = MockWebServer()

    @After
    fun tearDown() = LocalHttps.stop(server)

    /**
     * The store's versions merged into the catalog go, before and after this test: an earlier test's merge (its v13 at
     * its own server, closed since) would show before this test's store answers, and its download would fail.
     */
    @Before
    @After
    fun forgetTheStore() {
        ModelManager::class.java.getDeclaredField("models").apply { isAccessible = true }.set(ModelManager, null)
        RemoteModelVersions.lastFetch = 0L
        // A failed download's state would turn the next test's 下载 into 重试.
        @Suppress("UNCHECKED_CAST")
        (ModelManager::class.java.getDeclaredField("_downloadStates").apply { isAccessible = true }.get(ModelManager)
            as kotlinx.coroutines.flow.MutableStateFlow<Map<String, ModelDownloadState>>).value = emptyMap()
    }

    private val gloss = "你好\thello\n".toByteArray()

    /** The detail page of the gloss model, whose v13 the store at [server] lists; [served]: its file is there to fetch. */
    private fun glossDetailPage(served: Boolean): androidx.activity.ComponentActivity {
        val activity = pageHost()
        LocalHttps.start(server)
        val base = server.url("/store/")
        val index = """
            models:
              - id: candidate-gloss
                versions:
                  - version: v13
                    files:
                      - {name: cyime_gloss-v13.tsv, url: "${base}gloss.tsv", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}
        """.trimIndent()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
                "/store/models/index.yaml" -> MockResponse.Builder().body(index).build()
                "/store/gloss.tsv" -> if (served) MockResponse.Builder().body(okio.Buffer().write(gloss)).build() else MockResponse.Builder().code(404).build()
                else -> MockResponse.Builder().code(404).build()
            }
        }
        File(activity.filesDir, "rime").mkdirs()
        File(activity.filesDir, "rime/xime.custom.yaml").writeText("store_index:\n  base_urls: [\"$base\"]\n")
        RemoteModelVersions.lastFetch = 0L
        activity.setContent { GuideText.MarketModelDetailContent("candidate-gloss") {} }
        node { it.text == "v13" }
        return activity
    }

    @Test
    fun theDetailPageDownloadsTheVersionTappedFromTheStore() {
        val activity = glossDetailPage(served = true)
        // The versions are listed newest first: the store's v13, then the catalog's own.
        click(all().first { it.text == "下载" })
        // The gloss table is read from where the page installed it.
        val model = ModelManager.getModel("candidate-gloss")!!
        waitFor { ModelManager.installedVersionOf(activity, model)?.version == "v13" }
        assertTrue(File(ModelManager.getModelStorageDir(activity, model), "cyime_gloss-v13.tsv").readBytes().contentEquals(gloss))
        node { it.text == "已安装" }
    }

    @Test
    fun aFailedDownloadSaysWhyOnThePageAndOffersARetry() {
        glossDetailPage(served = false)
        click(all().first { it.text == "下载" })
        node { it.text == "重试" }
        val error = ModelManager.downloadStates.value["candidate-gloss"] as ModelDownloadState.Error
        node { it.text == error.message }
    }

    @Test
    fun theLocalModelsPageListsAnInstalledModelAndDeletesIt() {
        val activity = pageHost()
        val model = ModelManager.getModel("sensevoice-multilingual-int8")!!
        val data = File(javaClass.getResource("/asr/tokens.txt")!!.toURI()).parentFile
        ModelManager.installLocal(activity, model, model.versions.first()) { File(data, if (it.name == "tokens.txt") "tokens.txt" else "tiny-ctc.onnx") }
        activity.setContent { GuideText.ModelLocalContent(onBack = {}) }

        node { it.text == model.name }
        click(node { it.text == "删除" })
        // The speech engine looks for the model where the page deleted it.
        // The page deletes on a background thread: the folder is gone once the delete has run.
        waitFor { !ModelManager.getModelStorageDir(activity, model)!!.exists() }
        assertFalse(ModelManager.isModelDownloaded(activity, model))
        node { it.text == "暂无模型" }
    }
}
