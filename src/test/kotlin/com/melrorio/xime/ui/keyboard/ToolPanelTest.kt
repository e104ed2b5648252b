package com.melrorio.xime.ui.keyboard

import android.view.inputmethod.BaseInputConnection
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.util.editText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A tool plugin's panel on the keyboard the service shows: its field, its generate button, the live toolbar. */
@RunWith(RobolectricTestRunner::class)
class ToolPanelTest {
    private val host = ImeTestHost()

    private fun openPanel(id: String) {
        host.startInput()
        host.showInputView()
        host.service.keyboardCallbacks.onPluginButton!!(ToolbarButtonItem.Plugin("p", "P", null, id, ""),
            host.service.keyboardViewModel.page.value)
        until("the panel's field") { semanticsNodes().any { it.tag == "tool-panel-input" } && editText != null }
    }

    @Test
    fun thePanelsGenerateButtonRunsThePluginOnItsFieldAndWhatItMakesGoesIntoTheEditor() {
        val id = "com.example.upper2"
        host.installToolPlugin(id, "Upper", """{"tool":{"display":"direct"}}""",
            """function on_panel_action(action, text) return { {id = "r1", text = string.upper(text)} } end""")
        try {
            openPanel(id)
            editText!!.setText("hello")
            tapTag("tool-panel-generate")
            until({ host.edit.text }) { host.edit.text.toString() == "HELLO" }
            until("the panel to close") { semanticsNodes().none { it.tag == "tool-panel" } }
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
            host.service.keyboardCallbacks.onKeyPress("enter", false)
            until({ host.edit.text }) { host.edit.text.toString() == "HELLO" }
        } finally {
            PluginManager.uninstallPlugin(id)
        }
    }

    @Test
    fun theLiveToolbarWritesTheTranslationOfItsFieldIntoTheEditorAndClosingCommitsIt() {
        // The zh->en model as an earlier download left it (the stand-in engine only opens its files).
        val model = ModelManager.getModel("translate-zh-en")!!
        val version = model.versions.first()
        val dir = ModelManager.getModelStorageDir(host.activity, model)!!.apply { mkdirs() }
        version.files.forEach { File(dir, it.name).writeText("x") }
        File(dir, ".version").writeText(version.version)
        val id = "com.example.live"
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
            until("the field's focus") { host.service.uiState.value.toolPanelInputFocused }
            // Typed on the keyboard: the pick goes into the toolbar's field, not the editor.
            val service = host.service
            if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
            until("native mode") { !service.uiState.value.isAsciiMode }
            for (key in listOf("n", "i", "h", "a", "o")) service.keyboardCallbacks.onKeyPress(key, false)
            until({ service.candidateState.value }) { "\u4f60\u597d" in service.candidateState.value.candidates }
            service.keyboardCallbacks.onCandidateSelect(service.candidateState.value.candidates.indexOf("\u4f60\u597d"))
            until({ editText?.text }) { editText?.text.toString() == "\u4f60\u597d" }
            // The stand-in translator gives the text back: it stands composed in the editor.
            until({ host.edit.text }) { host.edit.text.toString() == "\u4f60\u597d" }
            assertEquals(0, BaseInputConnection.getComposingSpanStart(host.edit.text))
            tapTag("tool-panel-close")
            until("the commit") { BaseInputConnection.getComposingSpanStart(host.edit.text) == -1 }
            assertEquals("\u4f60\u597d", host.edit.text.toString())
        } finally {
            PluginManager.uninstallPlugin(id)
            dir.deleteRecursively()
        }
    }
}
