/*
 * Tests a Lua tool plugin end to end under Robolectric. A package holding a manifest and a script
 * is zipped into the cache folder, installed through PluginManager's installer, enabled and
 * loaded. It is then used both to rewrite candidates and, as a panel action, to post to a
 * MockWebServer. setUp must run first: it starts the server and points PluginManager's
 * config-store and HTTP factories at the real implementations before initialize. start() chains
 * install, endpoint config, enablement and loading in that order, and tearDown uninstalls the
 * plugin id that every test shares.
 */
package com.melrorio.xime.plugin

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.plugin.core.api.ToolPlugin
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.lua.LuaScriptRuntime
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.core.runtime.installer.InstallerManager
import com.melrorio.xime.plugin.core.security.PluginErrorLog
import com.melrorio.xime.plugin.http.HttpHostApiImpl
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LuaPluginTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    private val id = "com.example.shout"

    /**
     * transform_candidates upper-cases each candidate in order. on_panel_action posts the panel
     * text to the stored "endpoint" and turns the JSON reply's result field into one item with id
     * r1. It raises the request's error when no response comes back, which
     * hostTheUserDidNotAllowIsRefused relies on.
     */
    private val script = """
        function transform_candidates(input, candidates)
          local out = {}
          for i, c in ipairs(candidates) do out[i] = string.upper(c) end
          return out
        end
        function on_panel_action(action, text)
          local res, err = xime.http.request{url = xime.config.get("endpoint"), method = "POST", body = text}
          if not res then error(err) end
          return { {id = "r1", text = xime.json.decode(res.body).result} }
        end
    """.trimIndent()

    @Before
    fun setUp() {
        server.start()
        // Both factories are set before initialize, so the manager builds each plugin's config
        // store and HTTP API from the app context and the plugin id.
        PluginManager.configStoreFactory = { PluginConfigStoreImpl(app, it) }
        PluginManager.httpHostApiFactory = { HttpHostApiImpl(app, it) }
        PluginManager.initialize(app) {}
    }

    @After
    fun tearDown() {
        // Every test reuses the same package file name and id, so removing the plugin here leaves
        // the installed list empty for the next test.
        PluginManager.uninstallPlugin(id)
        server.close()
    }

    private fun install(): InstallerManager.InstallResult {
        val pkg = File(app.cacheDir, "shout.xipk")
        ZipOutputStream(pkg.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            // The manifest declares a direct-display tool that may transform candidates, and lists
            // only the mock server's host under network hosts.
            zip.write(
                """{"id":"$id","name":"Shout","version":"1.0","type":"tool",
                   "capabilities":{"tool":{"display":"direct"},"candidate_transform":true},
                   "network":{"hosts":["${server.hostName}"]}}""".toByteArray(),
            )
            zip.putNextEntry(ZipEntry("main.lua"))
            zip.write(script.toByteArray())
        }
        // The package is checked against the expected id, and the result is a Success or a Failure
        // that callers assert on.
        return PluginManager.installerManager.installPlugin(pkg, true, PluginSource.LOCAL, expectedPluginId = id)
    }

    private fun start(): ToolPlugin {
        assertTrue(install() is InstallerManager.InstallResult.Success)
        // The endpoint is stored after install and before loading, so the script's
        // xime.config.get("endpoint") reads the mock server's /shout URL.
        PluginConfigStoreImpl(app, id).set("endpoint", server.url("/shout").toString())
        PluginEnablementStore.setEnabled(app, id, true)
        runBlocking { PluginManager.loadEnabledPlugins() }
        return ExtensionManager.getPluginById(id) as ToolPlugin
    }

    private fun generate(plugin: ToolPlugin, input: String) = run {
        plugin.onPanelInput(input)
        plugin.onPanelAction("generate")
        // The panel action completes off the test thread, so this polls every 20 ms for up to 60 s
        // of real time. The state is read and returned even if loading never ended, so a time-out
        // surfaces as failed assertions on its items.
        val until = System.currentTimeMillis() + 60_000L
        while (plugin.getPanelState(input).loading && System.currentTimeMillis() < until) Thread.sleep(20)
        plugin.getPanelState(input)
    }

    @Test
    fun installedPluginTransformsCandidatesAndCallsTheLocalServer() {
        server.enqueue(MockResponse.Builder().body("""{"result":"HELLO WORLD"}""").build())
        val plugin = start()
        // The host is authorized after loading and before the panel action; without this step the
        // request is refused, as the last test checks.
        PluginNetworkAuthHelper.authorize(app, id, listOf(server.hostName))

        // Example: "ni" and "hao" go through string.upper and come back as "NI" and "HAO"; the
        // script ignores the first argument, "nihao".
        assertEquals(listOf("NI", "HAO"), (plugin as LuaScriptRuntime).transformCandidates("nihao", listOf("ni", "hao")))
        val state = generate(plugin, "hello world")
        assertEquals(listOf("HELLO WORLD"), state.items.map { it.text })
        // takeRequest returns the request the plugin sent, so the path from the stored endpoint
        // and the body (the panel text) can be checked.
        val request = server.takeRequest()
        assertEquals("/shout", request.url.encodedPath)
        assertEquals("hello world", request.body?.utf8())
    }

    @Test
    fun marketPackageForAnotherIdIsRefusedAndRemovalStopsThePlugin() {
        val pkg = File(app.cacheDir, "shout.xipk")
        assertTrue(install() is InstallerManager.InstallResult.Success)
        val wrong = PluginManager.installerManager.installPlugin(pkg, true, PluginSource.REMOTE, expectedPluginId = "com.example.other", expectedVersion = "1.0")
        assertTrue(wrong is InstallerManager.InstallResult.Failure)
        // As the market's install does: the installed list is re-read after an install.
        PluginManager.reloadIfRunning(id)
        // The refused remote install left the earlier local install intact, and it is still the
        // only one listed.
        assertEquals(listOf(id), PluginManager.getAllInstallPlugins().map { it.id })

        start()
        // Uninstalling a loaded plugin returns true and removes it from both the installed list
        // and ExtensionManager.
        assertTrue(PluginManager.uninstallPlugin(id))
        assertTrue(PluginManager.getAllInstallPlugins().isEmpty())
        assertEquals(null, ExtensionManager.getPluginById(id))
    }

    @Test
    fun hostTheUserDidNotAllowIsRefused() {
        // No authorize call is made here, so the host is listed only in the manifest. The logged
        // error names that host, and the server receives zero requests.
        val plugin = start()
        val state = generate(plugin, "hello")
        assertTrue(state.items.isEmpty())
        assertTrue(PluginErrorLog.getLastError(id)!!.message!!.contains(server.hostName))
        assertEquals(0, server.requestCount)
    }
}
