/*
 * Checks toolbar buttons that start the settings activity. Each test makes one button the
 * toolbar's only entry and presses it on the service's input view. It reads the intent Robolectric
 * recorded as started, builds MainActivity from that intent and looks for the page it shows. The
 * controller is kept so tearDown can destroy it along with the service.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
import com.melrorio.xime.XimeApplication
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The keyboard's toolbar buttons that open the settings app, and the page the app then shows. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class ToolbarSettingsPagesTest {
    private val host = ImeTestHost()
    /**
     * Set by tapToOpenSettings; stays null if a test fails before the activity is built.
     */
    private var settings: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        settings?.destroy()
        host.service.onDestroy()
    }

    /** Taps (or [press]es) toolbar button [id] on the service's input view; the settings app starts with the intent it sent. */
    private fun tapToOpenSettings(id: String, press: (String) -> Unit = ::tapTag): Intent {
        // Written with commit, so the flag is stored before MainActivity is built from the intent.
        SettingsPreferences.getPrefsPublic(host.service).edit().putBoolean("setup_completed", true).commit()
        // A layout holding only id makes it the toolbar's one quick action, tagged toolbar:id.
        host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf(id), emptyList()))
        host.startInput()
        host.showInputView()
        press("toolbar:$id")
        // nextStartedActivity takes the recorded start off Robolectric's queue. A later call then
        // sees only further starts, which the plugin test relies on.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<XimeApplication>()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        repostDroppedFrame()
        freshViewModelFactory()
        // setup takes the activity through create, start and resume with the keyboard's intent.
        settings = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return intent
    }

    @Test
    // A tall screen, so the home list composes its sections.
    @Config(qualifiers = "+w400dp-h2400dp")
    fun theSettingsButtonOpensTheSettingsHomeAsTheKeyboardsPage() {
        val intent = tapToOpenSettings("settings")
        assertEquals("main", intent.getStringExtra(MainActivity.EXTRA_PAGE))
        assertEquals(true, intent.getBooleanExtra(MainActivity.EXTRA_FROM_KEYBOARD, false))
        node { it.text == "主题" }
    }

    @Test
    fun theAboutButtonOpensTheAboutPage() {
        tapToOpenSettings("flip_panel")
        node { it.tag == "about-page" }
    }

    @Test
    fun holdingAPluginsToolbarButtonOpensThePluginsOwnPage() {
        val id = "com.example.helpme"
        host.installToolPlugin(id, "Help", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) return {} end""",
            """[{"id":"helpme","label":"Help","action":"generate"}]""")
        try {
            // The wait below needs the plugin's button in uiState.toolbarPluginButtons before the
            // layout names it.
            host.service.onCreateCollect(3, null)
            until("the plugin's button") { host.service.uiState.value.toolbarPluginButtons.any { it.pluginId == id } }
            // A hold of 800 ms replaces the tap: the long press sends the plugin's detail route.
            val intent = tapToOpenSettings("helpme") { holdTag(it, 800) }
            assertEquals(PluginEntries.pluginPageRoute(id), intent.getStringExtra(MainActivity.EXTRA_DETAIL))
            // The one start only: nothing opens the settings home over the plugin's page.
            assertNull(shadowOf(ApplicationProvider.getApplicationContext<XimeApplication>()).nextStartedActivity)
            node { it.tag == "plugin-detail:$id" }
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun aSchemasGearInTheSchemaListOpensTheSchemaPage() {
        // Here the press opens the schema list and then taps a gear inside it, so the started
        // intent comes from the gear, not the toolbar button.
        val intent = tapToOpenSettings("schema") { tag ->
            tapTag(tag)
            // A gear is a node with this content description whose ancestors include the t9_pinyin
            // schema row. lastOrNull gives null until it is composed.
            fun gear() = semanticsNodes().lastOrNull { node ->
                node.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("设置") &&
                    generateSequence(node.parent) { it.parent }.any { it.tag == "schema:t9_pinyin" }
            }
            // The row can show a frame before its gear does.
            until("t9_pinyin's gear in the schema list") { gear() != null }
            val gear = gear()!!
            // The gear is found by semantics only, so it is tapped through its root view at its
            // bounds' centre.
            tap(gear.root as View, gear.boundsInRoot.center.x, gear.boundsInRoot.center.y)
        }
        assertEquals("schema", intent.getStringExtra(MainActivity.EXTRA_PAGE))
        node { it.tag == "schema-settings" }
    }
}
