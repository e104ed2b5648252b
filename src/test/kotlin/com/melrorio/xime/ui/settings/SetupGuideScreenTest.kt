/*
 * Runs the first-run setup guide in an offline activity and follows a chosen answer past the
 * guide. Both tests pick an answer, tap the button tagged setup-guide-apply, then tap 完成. The
 * first checks the saved memory-saving flag, the guide-shown flag and the route sent on finishing.
 * The second starts the keyboard service afterwards and checks that it runs the fourteen-key
 * schema and draws the fourteen paired-letter keys.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.rime.merged14Groups
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupGuideScreenTest {
    @Test
    fun aChoiceMadeOnTheGuideIsSavedAndFinishingOpensTheSettingsHome() {
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Offline: the guide plans without fetching anything.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val routes = ArrayList<String>()
        // Only the trailing callback is recorded; the route it gets on finishing is what the last
        // assert checks.
        activity.setContent { PluginEntries.SetupGuideScreen(true, {}, null) { routes += it } }
        // The memory-saving answer: its checkbox comes just before its label.
        val saver = node { it.text == "精简模式：少占内存，少装模型" }
        val row = saver.parent!!.children
        // The checkbox is found by position: the label is located among its parent's children by
        // semantics id, and the node one before it is tapped. If the label came first, the index
        // would be -1 and the lookup would throw.
        click(row[row.indexOfFirst { it.id == saver.id } - 1])
        click(node { it.tag == "setup-guide-apply" })
        click(node { it.text == "完成" })
        // Two stores are read: the memory-saver flag through SettingsPreferences, and the
        // guide-shown flag straight from the kime_settings file.
        val prefs = SettingsPreferences.getPrefsPublic(activity)
        assertTrue(prefs.getBoolean("setup_guide_memory_saver", false))
        assertTrue(activity.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("setup_guide_shown", false))
        assertEquals(listOf("main"), routes)
    }

    @Test
    fun theGuidesFourteenKeyChoiceOpensTheFourteenKeyKeyboard() {
        // Called first here, since this test, unlike the one above, goes on to run the engine.
        RimeTestData.prepare()
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        activity.setContent { PluginEntries.SetupGuideScreen(true, {}, null) {} }
        click(node { it.text == "14 键" })
        click(node { it.tag == "setup-guide-apply" })
        click(node { it.text == "完成" })
        // The host starts only after the guide has finished, so what follows sees the keyboard as
        // the saved choice leaves it.
        val host = ImeTestHost(schema = null)
        host.startInput()
        host.showInputView()
        // The keyboard runs the 14-key schema, and its layout is the 14-key one.
        until({ host.service.uiState.value.inputProfile.layout }) { host.service.uiState.value.inputProfile.layout == InputLayout.MERGED14 }
        assertEquals("pinyin_14jian", RimeEngine.instance.getCurrentSchema())
        // It draws the 14 keys of paired letters (qw er ... m), not the 26 letters.
        fun letterKeys() = semanticsNodes().mapNotNull { it.tag?.removePrefix("letter-key:")?.takeIf { key -> key != it.tag } }
        // The list is compared in order with merged14Groups, so key order must match as well as
        // the set of keys.
        until({ letterKeys() }) { letterKeys() == merged14Groups }
    }
}
