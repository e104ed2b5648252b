/*
 * Opens the service's emoji or symbol overlay through showPanel, then taps tagged nodes and waits
 * for the edit field's text. The tests cover a skin tone picked by long press and then shown on
 * the recent tab, a kaomoji, a tab from an installed tool plugin, and the symbol tabs whose back
 * key leaves the overlay. The host field lets stopService destroy the service after each test.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The emoji and symbol panels of the service's own input view, typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class ExpressionPanelsTest {
    private var host: ImeTestHost? = null

    @After
    fun stopService() {
        host?.service?.onDestroy()
    }

    /**
     * Starts input, shows the view and opens the overlay on the keyboard view model, then waits
     * for the given tag so the caller's first tap finds the panel drawn.
     */
    private fun showPanel(route: OverlayRoute, tag: String): ImeTestHost {
        val host = ImeTestHost().also { host = it }
        host.startInput()
        host.showInputView()
        host.service.keyboardViewModel.showOverlay(route)
        until(tag) { semanticsNodes().any { it.tag == tag } }
        return host
    }

    private fun shown(tag: String) = semanticsNodes().any { it.tag == tag }

    @Test
    fun aSkinToneFromTheLongPressPickerTypesAndIsRecentThenAKaomojiTypes() {
        val host = showPanel(OverlayRoute.Emoji, "emoji-tab:2")
        tapTag("emoji-tab:2")
        until("thumbs up") { shown("emoji:\uD83D\uDC4D") }
        // The long press is made by invoking the node's OnLongClick semantics action directly, not
        // by a touch gesture.
        semanticsNodes().last { it.tag == "emoji:\uD83D\uDC4D" }.config[SemanticsActions.OnLongClick].action!!.invoke()
        // Five tones; the medium one.
        val medium = "\uD83D\uDC4D\uD83C\uDFFD"
        // Skin tone tags carry the full sequence, the base emoji followed by the tone modifier.
        until("the tone picker") { shown("skin-tone:$medium") }
        tapTag("skin-tone:$medium")
        until({ host.edit.text }) { host.edit.text.toString() == medium }
        tapTag("emoji-tab:0")
        // The wait also requires the picker to be gone, so the recent entry is checked with the
        // panel in its plain state.
        until("the recent tab") { shown("emoji:$medium") && !shown("skin-tone-picker") }
        tapTag("expression-kaomoji")
        until("the kaomoji tabs") { shown("kaomoji:(＾▽＾)") }
        tapTag("kaomoji:(＾▽＾)")
        // The kaomoji is appended after the emoji already typed.
        until({ host.edit.text }) { host.edit.text.toString() == "$medium(＾▽＾)" }
    }

    @Test
    fun anEmojiPluginsPackIsATabWhoseItemTypesWhatThePluginSaysToInsert() {
        val host = showPanel(OverlayRoute.Emoji, "emoji-tab:2")
        // The packs' loader outlives a test, reading the first test's settings: start it on this one's.
        ExtensionManager::class.java.getDeclaredField("collector").apply { isAccessible = true }.let {
            (it.get(ExtensionManager) as Job?)?.cancel()
            // Cancelling the old job and nulling the field lets initialize start a new collector
            // on this test's activity.
            it.set(ExtensionManager, null)
        }
        ExtensionManager.initialize(host.activity)
        // get_emojis returns one table with an insert_text and one bare string. The test expects
        // the table's insert_text and the string itself to be typed.
        host.installToolPlugin("com.example.pack", "Pack", """{"emoji":{}}""", """
            function get_emojis(category, search, top_k)
              return { { id = "thumbs", text = "赞", insert_text = "[赞]" }, "❤" }
            end
        """.trimIndent())
        fun pluginTab() = semanticsNodes().lastOrNull {
            // The plugin tab has no fixed index, so it is found by its content description among
            // the emoji-tab tags.
            it.tag?.startsWith("emoji-tab:") == true && it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("插件")
        }
        until("the plugin tab") { pluginTab() != null }
        tapTag(pluginTab()!!.tag!!)
        until("the pack's items") { shown("emoji:赞") && shown("emoji:❤") }
        tapTag("emoji:赞")
        tapTag("emoji:❤")
        // The order of the taps gives the order in the field.
        until({ host.edit.text }) { host.edit.text.toString() == "[赞]❤" }
    }

    @Test
    fun theSymbolPanelTypesATabsSymbolsAndItsBackKeyLeaves() {
        val host = showPanel(OverlayRoute.Symbol, "symbol-tab:2")
        tapTag("symbol-tab:2")
        until("the maths tab") { shown("symbol:×") }
        tapTag("symbol:×")
        tapTag("symbol-tab:0")
        until("the Chinese tab") { shown("symbol:《") }
        tapTag("symbol:《")
        until({ host.edit.text }) { host.edit.text.toString() == "×《" }
        // The back key must take the view model's page out of KeyboardPage.Overlay, which the wait
        // below checks.
        tapTag("symbol-back")
        val model = host.service.keyboardViewModel
        until({ model.page.value }) { model.page.value !is KeyboardPage.Overlay }
    }
}
