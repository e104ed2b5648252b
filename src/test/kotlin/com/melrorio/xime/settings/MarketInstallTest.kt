/*
 * Runs the plugin market and the scheme market against a MockWebServer served over local HTTPS.
 * setUp builds the plugin and scheme packages in memory and serves a plugin index and a scheme
 * index, plus the two packages. It points xime.custom.yaml at the server, since that file is where
 * both markets read their store address. The plugin test lists, installs and removes a plugin. The
 * scheme test checks that a package failing its digest is refused, then installs the good one.
 * tearDown uninstalls the plugin and stops the server.
 */
package com.melrorio.xime.settings

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.LocalHttps
import com.melrorio.xime.marketSchemeIndex
import com.melrorio.xime.sha256Hex
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.viewmodel.PluginMarketViewModel
import com.melrorio.xime.viewmodel.SchemaMarketViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The plugin and scheme markets read their indexes, and fetch packages, from a local HTTPS store named in xime.custom.yaml. */
@RunWith(RobolectricTestRunner::class)
class MarketInstallTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    private val pluginId = "com.example.market.echo"


    /**
     * Builds a zip archive in memory, one entry per name-to-text pair.
     */
    private fun zip(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { z -> for ((name, text) in entries) { z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()) } }
    }.toByteArray()

    /**
     * The plugin package holds a manifest and a Lua script whose panel action returns the text it
     * is given.
     */
    private val plugin = zip(
        "manifest.json" to """{"id":"$pluginId","name":"Echo","version":"1.2","type":"tool","capabilities":{"tool":{"display":"direct"}}}""",
        "main.lua" to "function on_panel_action(action, text) return { {id = \"e\", text = text} } end",
    )
    /**
     * The scheme package holds a schema that depends on luna_pinyin and stroke, neither of which
     * is installed here. That is why the install toast later lists both as missing.
     */
    private val scheme = zip(
        "market_pinyin.schema.yaml" to "schema:\n  schema_id: market_pinyin\n  name: 市场拼音\n  dependencies:\n    - luna_pinyin\n    - stroke\ntranslator:\n  dictionary: luna_pinyin\n",
    )

    @Before
    fun setUp() {
        LocalHttps.start(server)
        val base = server.url("/store/")
        // The index has an entry with an empty id, the echo plugin with its package digest and
        // download URL, and a plugin that needs app version >=99.0.0.
        val plugins = """
            plugins:
              - {id: "", name: blank}
              - id: $pluginId
                name: Echo
                type: tool
                app_version: ">=1.0.0"
                versions:
                  - version: "1.2"
                    sha256: ${sha256Hex(plugin)}
                    download_urls: [{url: "${base}pkg/echo.xipk"}]
              - {id: com.example.market.future, name: Future, app_version: ">=99.0.0", versions: [{version: "1"}]}
        """.trimIndent()
        val schemes = marketSchemeIndex(base, scheme)
        // Only the two indexes and the two package paths are served; any other path gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
                "/store/plugins/index.yaml" -> MockResponse.Builder().body(plugins).build()
                "/store/schemes/index.yaml" -> MockResponse.Builder().body(schemes).build()
                "/store/pkg/echo.xipk" -> MockResponse.Builder().body(okio.Buffer().write(plugin)).build()
                "/store/pkg/market_pinyin.zip" -> MockResponse.Builder().body(okio.Buffer().write(scheme)).build()
                else -> MockResponse.Builder().code(404).build()
            }
        }
        File(app.filesDir, "rime").mkdirs()
        // The markets read their store from the base_urls in this file, so it must exist before a
        // view model is created.
        File(app.filesDir, "rime/xime.custom.yaml").writeText("store_index:\n  base_urls: [\"$base\"]\n")
        PluginManager.initialize(app) {}
    }

    @After
    fun tearDown() {
        // Uninstalls the plugin even if a test failed partway.
        PluginManager.uninstallPlugin(pluginId)
        LocalHttps.stop(server)
    }

    @Test
    fun pluginMarketListsInstallsAndRemovesAPlugin() {
        val market = PluginMarketViewModel(app)
        // Idling the main looper lets the view model finish loading the index before its state is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val listed = market.uiState.value
        assertEquals("${server.hostName}:${server.port}", listed.source)
        // The entry with an empty id is left out of the list. The plugin needing >=99.0.0 is
        // listed but marked incompatible.
        assertEquals(listOf(pluginId, "com.example.market.future"), listed.plugins.map { it.plugin.id })
        assertEquals(listOf(true, false), listed.plugins.map { it.compatible })
        assertFalse(listed.plugins[0].installed)

        val version = listed.plugins[0].plugin.resolvedVersion()!!
        // The install runs outside the view model, so refreshInstalled() is called to re-read what
        // is installed.
        runBlocking { XimeIndexSource.installMarketPlugin(app, pluginId, version) }
        market.refreshInstalled()
        assertEquals("1.2", market.uiState.value.plugins[0].installedVersion)

        assertTrue(PluginManager.uninstallPlugin(pluginId))
        market.refreshInstalled()
        assertFalse(market.uiState.value.plugins[0].installed)
    }

    @Test
    fun schemeFromTheMarketIsCheckedAndUnpackedIntoRime() {
        val market = SchemaMarketViewModel(app)
        val until = System.currentTimeMillis() + 60_000L
        // Polls the main looper for up to 60 s until the scheme index has loaded.
        while (market.uiState.value.isLoading && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idle()
        assertEquals("${server.hostName}:${server.port}", market.uiState.value.source)
        val item = market.uiState.value.schemes.single()

        // A package that fails its digest is neither kept nor installed.
        runBlocking { market.runSchemeDownload(item, "1") }
        assertEquals("sha256 校验不通过，文件可能不完整，请重新下载", market.uiState.value.toastMessage)
        // After the failed check, nothing was kept for installFromMarket to unpack.
        assertFalse(XimeIndexSource.installFromMarket(app, item.scheme).success)

        // With no version given, the download installs as version "2" and unpacks the schema into
        // the Rime folder.
        runBlocking { market.runSchemeDownload(item, null) }
        assertEquals("2", market.uiState.value.schemes.single().installedVersion)
        assertTrue(market.uiState.value.toastMessage!!.endsWith("依赖未完整：luna_pinyin、stroke"))
        assertTrue(File(SchemaManager.getRimeDir(app), "market_pinyin.schema.yaml").isFile)
    }
}
