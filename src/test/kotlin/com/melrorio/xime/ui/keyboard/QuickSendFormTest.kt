package com.melrorio.xime.ui.keyboard

import android.content.ClipData
import android.content.Context
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The quick-send form of the service's own input view: opened on a clip, typed into by the keys. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN")
class QuickSendFormTest {
    private var host: ImeTestHost? = null

    @After
    fun stopService() {
        host?.service?.onDestroy()
        ShadowChoreographer.setPaused(false)
    }

    private fun tapText(text: String) {
        val node = semanticsNodes().last { it.text == text }
        tap(node.root as View, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
    }

    /** Opens the clipboard board from the keyboard's menu (a fresh install's menu holds it). */
    private fun openBoard() {
        // The clip just copied stands in the bar: back puts it away for the toolbar and its menu button.
        fun barButton() = semanticsNodes().lastOrNull { it.tag == "bar:menu" || it.tag == "bar:back" }?.tag
        until({ barButton() }) { barButton().also { if (it == "bar:back") tapTag("bar:back") } == "bar:menu" }
        tapTag("bar:menu")
        until("the clipboard in the menu") { semanticsNodes().any { it.tag == "menu-item:clipboard" } }
        tapTag("menu-item:clipboard")
    }

    /** Opens the form from the board's card menu on the clip holding [text]. */
    private fun editClip(host: ImeTestHost, text: String) {
        val id = host.service.clipboardManager.clipboardItems.value.first { it.text == text }.id
        until("the clip's card") { semanticsNodes().any { it.tag == "text:$id" } }
        semanticsNodes().last { it.tag == "text:$id" }.config[SemanticsActions.OnLongClick].action!!.invoke()
        until("the card's menu") { semanticsNodes().any { it.text == "编辑" } }
        tapText("编辑")
        until("the form") { semanticsNodes().any { it.tag == "quick-send-form" } }
    }

    @Test
    fun aClipEditedInTheFormIsSavedAndItsTextSentIntoTheField() {
        resetClipboardSingletons()
        // frames come as the clock moves, so the menu popup's frame loop can't hold the looper
        ShadowChoreographer.setPaused(true)
        val host = ImeTestHost().also { host = it }
        val service = host.service
        host.startInput()
        host.showInputView()
        val clipboard = host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("other app", "see you"))
        until("the copied clip") { service.clipboardManager.clipboardItems.value.any { it.text == "see you" } }
        openBoard()
        editClip(host, "see you")
        // The drawn keys type into the form, not the field.
        if (!service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
        until { service.uiState.value.isAsciiMode }
        for (key in "ok") tapTag("letter-key:$key")
        until({ service.uiState.value.quickSendEditingItemText }) { service.uiState.value.quickSendEditingItemText == "see youok" }
        tapText("确定")
        until({ service.clipboardManager.clipboardItems.value }) {
            service.clipboardManager.clipboardItems.value.any { it.text == "see youok" } && !service.uiState.value.showQuickSendForm
        }
        editClip(host, "see youok")
        tapText("发送")
        until({ host.edit.text }) { host.edit.text.toString() == "see youok" }
    }

    @Test
    fun aPhraseSavedFromTheFormIsListedWithTheQuickSendPhrasesWhereATapSendsIt() {
        resetClipboardSingletons()
        ShadowChoreographer.setPaused(true)
        val host = ImeTestHost().also { host = it }
        val service = host.service
        host.startInput()
        host.showInputView()
        val clipboard = host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        for (text in listOf("see you", "not saved")) {
            clipboard.setPrimaryClip(ClipData.newPlainText("other app", text))
            until("the clip $text") { service.clipboardManager.clipboardItems.value.any { it.text == text } }
        }
        openBoard()
        editClip(host, "see you")
        tapText("确定")
        until({ service.quickSendItemsState.value }) { service.quickSendItemsState.value.map { it.text } == listOf("see you") }
        // The board's 固定 tab lists the quick-send phrases (its row scrolls: the tab is clicked, not tapped).
        fun tab() = semanticsNodes().lastOrNull { it.text == "固定" && (it.root as View).rootView === service.window.window!!.decorView }
        until("the board") { tab() != null }
        tab()!!.parent!!.config[SemanticsActions.OnClick].action!!.invoke()
        val other = "text:" + service.clipboardManager.clipboardItems.value.first { it.text == "not saved" }.id
        until("the phrases") { semanticsNodes().none { it.tag == other } }
        tapTag("text:" + service.quickSendItemsState.value.single().id)
        until({ host.edit.text }) { host.edit.text.toString() == "see you" }
    }
}
