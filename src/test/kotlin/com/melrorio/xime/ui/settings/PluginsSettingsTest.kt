package com.melrorio.xime.ui.settings

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginsSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val id = "com.example.echo"

    @After
    fun tearDown() {
        PluginManager.uninstallPlugin(id)
    }

    private fun install() {
        val pkg = File(app.cacheDir, "echo.xipk")
        ZipOutputStream(pkg.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write("""{"id":"$id","name":"Echo","version":"1.0","type":"tool","capabilities":{"tool":{"display":"direct"}}}""".toByteArray())
            zip.putNextEntry(ZipEntry("main.lua"))
            zip.write(
                """
                function get_settings_schema()
                  return { {type = "switch", key = "loud", label = "大声"} }
                end
                """.trimIndent().toByteArray(),
            )
        }
        val result = PluginManager.installerManager.installPlugin(pkg, true, PluginSource.LOCAL, expectedPluginId = id)
        assertTrue(result is InstallerManager.InstallResult.Success)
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
        waitFor { ExtensionManager.getPluginById(id) != null }
        assertTrue(PluginEnablementStore.isEnabled(app, id))
        click(node { it.tag == "plugin-settings:$id" })
        assertEquals(listOf(id), settingsOpened)

        activity.setContent { PluginSettingsContent(id, onBack = {}) }
        click(node { it.tag == "settings-toggle:大声" })
        assertEquals("true", PluginConfigStoreImpl(app, id).get("loud"))
    }
}
