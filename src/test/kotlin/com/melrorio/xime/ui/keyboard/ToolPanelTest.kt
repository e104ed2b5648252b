/*
 * Drives a tool plugin's panel through the running input service under Robolectric in a Chinese
 * locale. Each test installs a Lua plugin into the ImeTestHost and opens its panel by a callback,
 * a menu item or a long press on its toolbar button. It then waits on the semantics tree, the
 * service's state or the editor for the result. Script output reaches the editor when generate or
 * the keyboard's enter fires, and for a live plugin as the field changes. Every test uninstalls
 * its plugin in a finally block, so a failed wait does not leave it installed.
 */
package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.toolPanelQuickOptions
import com.melrorio.xime.util.editText
import com.melrorio.xime.viewmodel.KeyboardUiState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** A tool plugin's panel on the keyboard the service shows: its field, its generate button, the live toolbar, its button's press menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class ToolPanelTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host, service
     * and editor.
     */
    private val host = ImeTestHost()

    /**
     * Input must start and the input view must show before the plugin button callback can bring up
     * the panel. The method returns only once the panel's field node is in the tree and editText
     * is non-null, so callers may use editText!! right after it.
     */
    private fun openPanel(id: String) {
        host.startInput()
        host.showInputView()
        // The item's own id and label are not what the tests check: the plugin id passed in picks
        // the panel, and the current page is passed through unchanged.
        host.service.keyboardCallbacks.onPluginButton!!(ToolbarButtonItem.Plugin("p", "P", null, id, ""),
            host.service.keyboardViewModel.page.value)
        until("the panel's field") { semanticsNodes().any { it.tag == "tool-panel-input" } && editText != null }
    }

    @Test
    fun thePanelsGenerateButtonRunsThePluginOnItsFieldAndWhatItMakesGoesIntoTheEditor() {
        // Each test installs under its own plugin id.
        val id = "com.example.upper2"
        // The script upper-cases whatever text the panel hands it and returns that as a single
        // item r1. With direct display, the test expects that item's text to be written into the
        // editor.
        host.installToolPlugin(id, "Upper", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) return { {id = "r1", text = string.upper(text)} } end""")
        try {
            openPanel(id)
            editText!!.setText("hello")
            tapTag("tool-panel-generate")
            // The check is on the editor, not the field: HELLO there shows the generated item was
            // committed. The panel closing is checked after it.
            until({ host.edit.text }) { host.edit.text.toString() == "HELLO" }
            until("the panel to close") { semanticsNodes().none { it.tag == "tool-panel" } }
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun keysTypedWithThePanelOpenGoIntoItsFieldAndGenerateOnAnEmptyFieldSettles() {
        val id = "com.example.upper4"
        // This script returns no items for an empty field, so generate on an empty field has
        // nothing to commit.
        host.installToolPlugin(id, "Upper", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) if text == "" then return {} end return { {id = "r1", text = string.upper(text)} } end""")
        try {
            openPanel(id)
            // Nothing is typed yet, so generate runs the script on an empty field.
            tapTag("tool-panel-generate")
            // Settled means the field's hint text shows again and the loading text is gone.
            until("the hint back") {
                semanticsNodes().let { nodes -> nodes.any { it.text == "\u8f93\u5165\u4e0a\u4e0b\u6587\u540e\u6309\u56de\u8f66\u751f\u6210" } && nodes.none { it.text == "\u751f\u6210\u4e2d..." } }
            }
            val service = host.service
            // Composition needs ASCII mode off, or the keys would give plain letters instead of
            // candidates.
            host.leaveAsciiMode()
            // Keys go through the service's callbacks here rather than taps. With the panel open,
            // the picked candidate goes into the panel's field.
            for (key in listOf("n", "i", "h", "a", "o")) service.keyboardCallbacks.onKeyPress(key, false)
            until({ service.candidateState.value }) { "\u4f60\u597d" in service.candidateState.value.candidates }
            // Selection is by index, so the word's position is looked up in the current candidate
            // list.
            service.keyboardCallbacks.onCandidateSelect(service.candidateState.value.candidates.indexOf("\u4f60\u597d"))
            until({ editText?.text }) { editText?.text.toString() == "\u4f60\u597d" }
            // The editor stays empty: the picked candidate went only into the panel's field.
            assertEquals("", host.edit.text.toString())
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun aPanelOpenedFromItsButtonInTheMenuShowsWhatItsScriptGivesAndGenerateSettlesWithOrWithoutText() {
        val id = "com.example.greet"
        // A menu emptied of the builtin buttons, so the plugin's shows on its first page.
        host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("settings"), emptyList()))
        // The script branches on action. The menu item's open_panel call returns a greeting item.
        // Later calls with empty text return nothing, and non-empty text comes back upper-cased.
        // The last argument declares the menu button greet that sends open_panel.
        host.installToolPlugin(id, "Greet", """{"tool":{"display":"direct"}}""", """
            function on_panel_action(action, text)
              if action == "open_panel" then return { {id = "g", text = "hello there"} } end
              if text == "" then return {} end
              return { {id = "r", text = string.upper(text)} }
            end
        """.trimIndent(), """[{"id":"greet","label":"Greet","action":"open_panel"}]""")
        try {
            host.startInput()
            host.showInputView()
            // The menu must be open before its items are in the tree; the wait below then finds
            // the plugin's item by its tag.
            tapTag("bar:menu")
            until("the plugin's button in the menu") { semanticsNodes().any { it.tag == "menu-item:greet" } }
            tapTag("menu-item:greet")
            val loading = "\u751f\u6210\u4e2d..."
            // Waits for the script's item and for loading to end, so the generate tap below does
            // not overlap the open_panel call.
            until("what the script gives") { semanticsNodes().let { n -> n.any { it.text == "hello there" } && n.none { it.text == loading } } }
            // The field is empty here, so generate takes the empty-text branch and the greeting
            // item must disappear.
            tapTag("tool-panel-generate")
            until("the hint back") {
                semanticsNodes().let { n -> n.none { it.text == "hello there" || it.text == loading } && n.any { it.text == "\u8f93\u5165\u4e0a\u4e0b\u6587\u540e\u6309\u56de\u8f66\u751f\u6210" } }
            }
            // The field takes what the keys drawn under the panel type.
            tapTag("tool-panel-input")
            // The mode switch toggles, so it is tapped only when ASCII mode is off; a blind tap
            // could turn ASCII off.
            if (!host.service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
            until("ASCII mode") { host.service.uiState.value.isAsciiMode }
            // In ASCII mode the letter keys type directly, giving hi in the field with no
            // candidate step.
            for (key in listOf("h", "i")) tapTag("letter-key:$key")
            until({ editText?.text }) { editText?.text.toString() == "hi" }
            tapTag("tool-panel-generate")
            // Generate on hi takes the upper-case branch, and HI in the editor shows the item was
            // committed.
            until({ host.edit.text }) { host.edit.text.toString() == "HI" }
            host.leaveAsciiMode()
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun theKeyboardsEnterRunsThePluginOnThePanelsField() {
        val id = "com.example.upper3"
        host.installToolPlugin(id, "Upper", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) return { {id = "r1", text = string.upper(text)} } end""")
        try {
            openPanel(id)
            editText!!.setText("hello")
            // Enter is sent through the service's key callback. With the panel open, it runs the
            // plugin on the field's text. The editor ends up exactly HELLO, so no newline reached
            // it.
            host.service.keyboardCallbacks.onKeyPress("enter", false)
            until({ host.edit.text }) { host.edit.text.toString() == "HELLO" }
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun aLongPressOnAPluginsToolbarButtonListsItsModesAndTheOneSlidToOpensItsPanelInIt() {
        val id = "com.example.modes"
        // get_options gives the list for key mode. on_panel_action returns the action it was
        // called with as the item text, so the item mode:lower checked below shows which mode the
        // panel ran.
        host.installToolPlugin(id, "Modes", """{"tool":{"display":"direct"}}""", """
            function get_options(key) if key == "mode" then return {"upper", "lower"} end end
            function on_panel_action(action, text) return { {id = "r", text = action} } end
        """.trimIndent())
        // frames come as the clock moves, so the menu popup's frame loop can't hold the looper
        ShadowChoreographer.setPaused(true)
        try {
            // Only input is started. The toolbar under test is composed directly into the host
            // activity below, not shown by the service.
            host.startInput()
            val service = host.service
            val model = service.keyboardViewModel
            // The button carries the plugin id and the open_panel action. Its id modes yields the
            // tag toolbar:modes looked up below.
            val button = ToolbarButtonItem.Plugin("modes", "Modes", null, id, "open_panel")
            host.activity.setContent {
                // quickAction turns the button into a toolbar action wired to the service's
                // callbacks and the view model. It can return null, and !! asserts that this
                // button is offered.
                val action = quickAction(
                    KeyboardUiState(toolbarPluginButtons = listOf(button)), host.activity, false, false,
                    KeyboardInputPreferences(), true, model.page.value, model, QuickToggleStates(false, false, false),
                    service.keyboardCallbacks, remember { mutableStateOf(null) }, {}, "modes",
                )!!
                // The bar gets a fixed 48dp height and this single action in its toolbar list.
                Box(Modifier.height(48.dp)) {
                    CandidateBar(
                        CandidateBarState.Idle, KeyboardPage.Main(MainType.FULL), false,
                        CandidateBarVisuals(Color.White, Color.Black, Color.Gray, Color.Blue, Color.Blue),
                        CandidateBarCallbacks(onCandidateSelect = {}), listOf(action),
                    )
                }
            }
            until("the plugin's button") { semanticsNodes().any { it.tag == "toolbar:modes" } }
            // The press menu lists these options, so the test waits until the service reports both
            // from get_options before pressing.
            until("the plugin's modes") { service.toolPanelQuickOptions(id) == listOf("upper", "lower") }
            // Held down, the button shows its menu; the finger slides to an option and lifts there.
            val bar = semanticsNodes().last { it.tag == "toolbar:modes" }
            // The node's root view takes raw touch events, so the gesture goes through real hit
            // testing rather than a semantics action.
            val view = bar.root as View
            // All three events share this down time, which makes them one gesture.
            val down = SystemClock.uptimeMillis()
            fun send(action: Int, at: Offset) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.x, at.y, 0))
                // Idling the main looper after each event lets Compose handle it before the next
                // is sent.
                shadowOf(Looper.getMainLooper()).idle()
            }
            // A down at the button's centre with no up yet is the hold that opens the press menu.
            send(MotionEvent.ACTION_DOWN, bar.boundsInRoot.center)
            until("the press menu") { semanticsNodes().any { it.tag == "toolbar-press-option:lower" } }
            val option = semanticsNodes().last { it.tag == "toolbar-press-option:lower" }
            // Converts the option's screen centre into the bar's root coordinates.
            // bar.positionOnScreen minus bar.positionInRoot is the root's screen origin. For
            // example, an option centre at (300, 900) with root origin (0, 800) gives (300, 100).
            val target = option.positionOnScreen + Offset(option.size.width / 2f, option.size.height / 2f) -
                (bar.positionOnScreen - bar.positionInRoot)
            // Moving then lifting over the option, with no new down, picks it within the same
            // gesture.
            send(MotionEvent.ACTION_MOVE, target)
            send(MotionEvent.ACTION_UP, target)
            // The panel opens for the plugin and runs the mode picked.
            until({ service.uiState.value.toolPanelPluginId }) {
                service.uiState.value.toolPanelVisible && service.uiState.value.toolPanelPluginId == id &&
                    (ExtensionManager.getPluginById(id) as ToolPlugin).getPanelState("").items.any { it.text == "mode:lower" }
            }
            until("the menu to close") { semanticsNodes().none { it.tag == "toolbar-press-menu" } }
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun theLiveToolbarWritesTheTranslationOfItsFieldIntoTheEditorAndClosingCommitsIt() {
        // The zh->en model as an earlier download left it (the stand-in engine only opens its files).
        val model = ModelManager.getModel("translate-zh-en")!!
        val version = model.versions.first()
        // Creates the model's storage directory. It writes one-byte files under the version's file
        // names, plus a .version file holding the version string. The finally block deletes the
        // directory again.
        val dir = ModelManager.getModelStorageDir(host.activity, model)!!.apply { mkdirs() }
        version.files.forEach { File(dir, it.name).writeText("x") }
        File(dir, ".version").writeText(version.version)
        val id = "com.example.live"
        // Live display with offline_translate on. The script sets loading, asks for a zh to en
        // translation and puts the result in as the only item. It clears loading on success and on
        // error.
        host.installToolPlugin(id, "Live", """{"tool":{"display":"live"},"offline_translate":true}""", """
            function on_panel_action(action, text)
              xime.panel.set_loading(true)
              xime.translate.translate(text, "zh", "en", {
                onDone = function(t) xime.panel.set_items({ {id = "t", text = t} }); xime.panel.set_loading(false) end,
                onError = function(m) xime.panel.set_loading(false) end,
              })
            end
        """.trimIndent())
        try {
            openPanel(id)
            // Typing waits for the field's focus, since the keys are meant to feed the panel's
            // field.
            until("the field's focus") { host.service.uiState.value.toolPanelInputFocused }
            // Typed on the keys drawn under the panel: the pick goes into the toolbar's field, not the editor.
            val service = host.service
            host.leaveAsciiMode()
            // Real taps on the drawn letter keys this time, not service callbacks.
            for (key in listOf("n", "i", "h", "a", "o")) tapTag("letter-key:$key")
            // The word must be in the candidate list and also drawn as a candidate:index node,
            // since the tap below needs that node.
            until({ service.candidateState.value }) {
                val index = service.candidateState.value.candidates.indexOf("\u4f60\u597d")
                index >= 0 && semanticsNodes().any { it.tag == "candidate:$index" }
            }
            tapTag("candidate:" + service.candidateState.value.candidates.indexOf("\u4f60\u597d"))
            until({ editText?.text }) { editText?.text.toString() == "\u4f60\u597d" }
            // The stand-in translator gives the text back: it stands composed in the editor.
            until({ host.edit.text }) { host.edit.text.toString() == "\u4f60\u597d" }
            // A composing span starting at 0 shows the live result is held as composition, not
            // committed.
            assertEquals(0, BaseInputConnection.getComposingSpanStart(host.edit.text))
            tapTag("tool-panel-close")
            // Closing the panel commits: the composing span is gone (start -1) while the text
            // stays.
            until("the commit") { BaseInputConnection.getComposingSpanStart(host.edit.text) == -1 }
            assertEquals("\u4f60\u597d", host.edit.text.toString())
        } finally {
            PluginManager.uninstallPlugin(id)
            dir.deleteRecursively()
        }
    }
}
