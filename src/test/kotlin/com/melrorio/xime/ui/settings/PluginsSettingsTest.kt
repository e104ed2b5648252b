/*
 * Covers the plugin list, the plugin settings form and the uninstall dialog with a single test
 * plugin built as a zip on the fly. install() writes manifest.json and a main.lua whose
 * get_settings_schema returns the field table passed in. It installs the zip through the installer
 * manager and reloads, so the installed list is current. tearDown uninstalls the plugin after
 * every test. Each test sets composable content, drives nodes by tag or text, and reads the
 * outcome from PluginEnablementStore, PluginConfigStoreImpl, ExtensionManager or the latest toast.
 * The form tests count onBack calls, because a save closes the page only when every visible
 * required field is filled.
 */
package com.melrorio.xime.ui.settings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.core.runtime.installer.InstallerManager
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class PluginsSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val id = "com.example.echo"

    @After
    fun tearDown() {
        PluginManager.uninstallPlugin(id)
    }

    /**
     * schema is the body of a Lua table. The default is a single switch keyed "loud", which the
     * first test toggles.
     */
    private fun install(schema: String = "{type = \"switch\", key = \"loud\", label = \"大声\"}") {
        // Every install writes the package to the same cache path, overwriting the last one.
        val pkg = File(app.cacheDir, "echo.xipk")
        ZipOutputStream(pkg.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write("""{"id":"$id","name":"Echo","version":"1.0","type":"tool","capabilities":{"tool":{"display":"direct"}}}""".toByteArray())
            zip.putNextEntry(ZipEntry("main.lua"))
            zip.write(
                """
                function get_settings_schema()
                  return { $schema }
                end
                """.trimIndent().toByteArray(),
            )
        }
        // expectedPluginId repeats the manifest's id, and the assertion below fails the test on
        // any result other than Success.
        val result = PluginManager.installerManager.installPlugin(pkg, true, PluginSource.LOCAL, expectedPluginId = id)
        assertTrue(result is InstallerManager.InstallResult.Success)
        // As the market's install does: the installed list is re-read after an install.
        PluginManager.reloadIfRunning(id)
    }

    @Test
    fun installedPluginListsTurnsOnAndItsSettingsSave() {
        repostDroppedFrame()
        install()
        SettingsPageDriver.freshViewModelFactory()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val settingsOpened = mutableListOf<String>()
        activity.setContent { PluginsSettingsContent(onBack = {}, onPluginClick = {}, onPluginSettings = { settingsOpened += it }) }

        click(node { it.tag == "plugin-switch:$id" })
        // Enabling is checked in two places: the extension manager has the plugin loaded, and the
        // enablement store records it.
        waitFor { ExtensionManager.getPluginById(id) != null }
        assertTrue(PluginEnablementStore.isEnabled(app, id))
        click(node { it.tag == "plugin-settings:$id" })
        // The settings button only reports the id through the callback; the test then shows the
        // settings page itself.
        assertEquals(listOf(id), settingsOpened)

        activity.setContent { PluginSettingsContent(id, onBack = {}) }
        click(node { it.tag == "settings-toggle:大声" })
        // The switch value is stored as the string "true".
        assertEquals("true", PluginConfigStoreImpl(app, id).get("loud"))
    }

    @Test
    fun settingsFormKeepsThePageUntilARequiredSecretIsFilled() {
        repostDroppedFrame()
        install("{type = \"secret\", key = \"token\", label = \"密钥\", required = true}")
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var closed = 0
        activity.setContent { PluginSettingsContent(id, onBack = { closed++ }) }

        // A save with the required secret empty must show the toast and leave onBack uncalled.
        click(node { it.tag == "plugin-config-save" })
        assertEquals("请填写必填配置", ShadowToast.getTextOfLatestToast())
        assertEquals(0, closed)
        // Text is typed through the SetText semantics action, the same route the type() helper
        // uses in the next test.
        node { it.tag == "plugin-field:token" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("abc"))
        click(node { it.tag == "plugin-config-save" })
        assertEquals("abc", PluginConfigStoreImpl(app, id).get("token"))
        // A save with the secret filled stores it and calls onBack exactly once.
        assertEquals(1, closed)
    }

    @Test
    fun settingsFormAsksForEveryShownRequiredFieldButNotAHiddenOne() {
        repostDroppedFrame()
        // Three fields: a select defaulting to local, a required name, and a required url shown
        // only while mode is cloud, through visible_when.
        install(
            "{type = \"select\", key = \"mode\", label = \"模式\", options = {\"local\", \"cloud\"}, default = \"local\"}, " +
                "{type = \"text\", key = \"name\", label = \"名称\", required = true}, " +
                "{type = \"text\", key = \"url\", label = \"地址\", required = true, visible_when = {\"mode\", \"cloud\"}}",
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var closed = 0
        activity.setContent { PluginSettingsContent(id, onBack = { closed++ }) }
        fun type(key: String, text: String) =
            node { it.tag == "plugin-field:$key" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

        // The address is shown and filled, the plain name is empty: the form stays.
        click(node { it.text == "cloud" })
        type("url", "https://example.com")
        click(node { it.tag == "plugin-config-save" })
        assertEquals("请填写必填配置", ShadowToast.getTextOfLatestToast())
        assertEquals(0, closed)
        // The address emptied and hidden again, the name filled: the form saves.
        type("url", "")
        click(node { it.text == "local" })
        type("name", "me")
        click(node { it.tag == "plugin-config-save" })
        assertEquals("配置已保存", ShadowToast.getTextOfLatestToast())
        assertEquals(1, closed)
    }

    @Test
    fun uninstallAsksNamingThePluginAndRemovesItOnceConfirmed() {
        install()
        val activity = SettingsPageDriver.pageHost()
        var closed = 0
        // onBack is counted to show that the page closes once the uninstall is done.
        activity.setContent { GuideText.PluginDetailContent(id, onBack = { closed++ }, onOpenSettings = {}) }

        click(node { it.tag == "plugin-uninstall" })
        // The dialog names the plugin by its manifest name. Until the plugin is confirmed, it must
        // still be installed.
        waitFor { "确定要卸载「Echo」吗？插件文件和配置会删掉。" in texts() }
        assertTrue(PluginManager.getAllInstallPlugins().any { it.id == id })
        click(node { it.tag == "plugin-uninstall-confirm" })
        waitFor { closed == 1 }
        assertNull(PluginManager.getAllInstallPlugins().firstOrNull { it.id == id })
    }
}
