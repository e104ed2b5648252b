/*
 * Tests the market hub and its detail pages against a MockWebServer started through LocalHttps.
 * The server's URL is written into rime/xime.custom.yaml as the store's base_urls. Each test
 * starts the server and writes that config, then sets the composable content and drives it by its
 * visible Chinese texts, which is why the class pins the zh-rCN locale. The first test covers the
 * scheme listing, the models tab and a version download that fails its checksum. The second builds
 * a plugin package in memory and serves an index with one matching and one mismatching sha256,
 * then checks both the install and the error toast. tearDown uninstalls the plugin and stops the
 * server.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.LocalHttps
import com.melrorio.xime.serveMarketSchemes
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.sha256Hex
import com.melrorio.xime.ui.settings.SettingsPageDriver.all
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The market hub lists the store named in xime.custom.yaml (a local HTTPS server here). */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class MarketHubTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own server.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        PluginManager.uninstallPlugin("com.example.market.echo")
        LocalHttps.stop(server)
    }

    @Test
    fun hubListsTheStoreAndTheDetailPageFetchesTheVersionTapped() {
        val activity = pageHost()
        LocalHttps.start(server)
        val base = server.url("/store/")
        val pkg = "package".toByteArray()
        serveMarketSchemes(server, pkg)
        File(activity.filesDir, "rime").mkdirs()
        // Written before setContent, so the page can find the store URL when it first loads.
        File(activity.filesDir, "rime/xime.custom.yaml").writeText("store_index:\n  base_urls: [\"$base\"]\n")

        var opened: String? = null
        // The second callback records the id of the tapped scheme. The last argument is 0 here and
        // 2 in the plugin test, where plugin cards are shown.
        activity.setContent { GuideText.MarketHubContent({}, { opened = it }, {}, {}, 0) }
        click(node { it.text == "市场拼音" })
        assertEquals("market_pinyin", opened)
        click(node { it.text == "模型" })
        // The lookup itself is the check: the models tab must show the first model of
        // ModelManager's catalog.
        node { it.text == ModelManager.allModels().first().name }

        activity.setContent { GuideText.MarketSchemeDetailContent("market_pinyin") {} }
        node { it.text == "版本历史" }
        // The second version's button fetches version 1, whose package fails its checksum.
        click(all().filter { it.text == "下载" }[1])
        waitFor { ShadowToast.getTextOfLatestToast() == "sha256 校验不通过，文件可能不完整，请重新下载" }
    }

    @Test
    fun aPluginCardInstallsFromTheStoreAndAPackageFailingItsChecksumSaysSo() {
        val activity = pageHost()
        LocalHttps.start(server)
        val base = server.url("/store/")
        val pkg = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { z ->
                z.putNextEntry(ZipEntry("manifest.json"))
                // The manifest id is the one tearDown uninstalls.
                z.write("""{"id":"com.example.market.echo","name":"Echo","version":"1.2","type":"tool","capabilities":{}}""".toByteArray())
                z.putNextEntry(ZipEntry("main.lua"))
                z.write("function on_panel_action(action, text) return {} end".toByteArray())
            }
        }.toByteArray()
        // Builds one YAML list entry. Both entries point at the same download URL, so they differ
        // only in the sha256 they list.
        fun entry(id: String, name: String, sha: String) =
            "  - {id: $id, name: $name, type: tool, versions: [{version: \"1.2\", sha256: $sha, download_urls: [{url: \"${base}pkg/echo.xipk\"}]}]}"
        // Echo's hash is taken from the served bytes and Broken's from other bytes, so a download
        // for Broken can never match its listed digest.
        val plugins = "plugins:\n" + entry("com.example.market.echo", "Echo", sha256Hex(pkg)) + "\n" +
            entry("com.example.market.broken", "Broken", sha256Hex("other".toByteArray()))
        server.dispatcher = object : Dispatcher() {
            // Only the plugin index and the one package path are served; every other path answers
            // 404.
            override fun dispatch(request: RecordedRequest) = when (request.url.encodedPath) {
                "/store/plugins/index.yaml" -> MockResponse.Builder().body(plugins).build()
                "/store/pkg/echo.xipk" -> MockResponse.Builder().body(okio.Buffer().write(pkg)).build()
                else -> MockResponse.Builder().code(404).build()
            }
        }
        File(activity.filesDir, "rime").mkdirs()
        File(activity.filesDir, "rime/xime.custom.yaml").writeText("store_index:\n  base_urls: [\"$base\"]\n")
        PluginManager.initialize(activity.application) {}

        activity.setContent { GuideText.MarketHubContent({}, {}, {}, {}, 2) }
        node { it.text == "Broken" }
        // The first 获取 is Echo's, the entry listed first in the index.
        click(all().filter { it.text == "获取" }[0])
        waitFor { PluginManager.getAllInstallPlugins().any { it.id == "com.example.market.echo" } }
        node { it.text == "已安装" }
        // Once Echo shows 已安装, only Broken's 获取 is left, so a single-match lookup finds it.
        click(node { it.text == "获取" })
        waitFor { ShadowToast.getTextOfLatestToast() == "sha256 校验不通过" }
    }
}
