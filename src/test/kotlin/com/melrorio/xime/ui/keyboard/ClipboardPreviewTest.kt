/*
 * Drives the input method service through ImeTestHost under Robolectric and checks what the
 * candidate bar offers from the clipboard. A clip set on the system clipboard manager, or a code
 * from a received SMS broadcast, must appear in the node tagged "clipboard-preview-text:0", and a
 * tap on it must put its text into the host's edit field. A second test opens the clipboard board
 * from the toolbar menu, searches it with ASCII letter keys and pastes a result. Each test stores
 * its host in a field so the @After step can destroy the service and clear the SMS preference. The
 * clipboard singletons are reset both before and after every test.
 */
package com.melrorio.xime.ui.keyboard

import android.Manifest
import android.app.Application
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.clipboard.sync.smsDeliverPdu
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The clip copied moments ago, offered in the candidate bar of the service's own input view. */
@RunWith(RobolectricTestRunner::class)
class ClipboardPreviewTest {
    /**
     * Set at the start of each test so end can reach the service and activity even when the body
     * fails; it stays null if no host was made.
     */
    private var host: ImeTestHost? = null

    // The clipboard's singletons keep an earlier test's application and clips: each test starts on fresh ones.
    @Before
    fun freshClipboard() = resetClipboardSingletons()

    @After
    fun end() {
        // Destroys the service this test started; the safe calls skip it when no host exists.
        host?.service?.onDestroy()
        // Removes the SMS code switch that the SMS test turns on in "kime_settings", so later
        // tests start without it; commit writes it before returning.
        host?.activity?.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)?.edit()?.remove("sms_code_enabled")?.commit()
        // Reset again so this test's clips and application do not remain for whatever runs next.
        resetClipboardSingletons()
    }

    @Test
    fun aClipCopiedInAnotherAppShowsInTheBarWhereATapPastesItOnceAndBackPutsItAway() {
        // The host is also stored in the field for end, while this local val is used in the body.
        val host = ImeTestHost().also { host = it }
        host.startInput()
        host.showInputView()
        // Windows of earlier tests stay listed: look in this keyboard's window only.
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === host.service.window.window!!.decorView }
        fun press(tag: String) {
            // Takes the last matching node in this window and throws if none has the tag.
            val node = shown().last { it.tag == tag }
            // Taps at the centre of the node's bounds within its root view, which is the view
            // already matched to the keyboard's window.
            tap(node.root as View, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
        }
        (host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("other app", "\u4f1a\u8bae\u6539\u5230\u4e09\u70b9"))
        // The preview appears asynchronously after the clipboard changes, so the test waits for
        // the exact text rather than checking once.
        until({ host.service.candidateState.value }) {
            shown().any { it.tag == "clipboard-preview-text:0" && it.text == "\u4f1a\u8bae\u6539\u5230\u4e09\u70b9" }
        }
        press("clipboard-preview-text:0")
        until({ host.edit.text }) { host.edit.text.toString() == "\u4f1a\u8bae\u6539\u5230\u4e09\u70b9" }
        // A clip pasted is not offered again, though its ten seconds have not run out.
        until("the pasted clip gone from the bar") { shown().none { it.tag == "clipboard-preview-text:0" } }
        (host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("other app", "\u4e09\u70b9\u89c1"))
        // A different clip is offered again in slot 0, which shows that only the pasted clip was
        // retired, not the preview itself.
        until({ host.service.candidateState.value }) { shown().any { it.tag == "clipboard-preview-text:0" && it.text == "\u4e09\u70b9\u89c1" } }
        // Back puts the preview away without pasting it.
        press("bar:back")
        // Both conditions are needed: the preview must be gone and the menu button must be back,
        // so the bar returns to the toolbar rather than being left empty.
        until("the toolbar in its place") { shown().none { it.tag == "clipboard-preview-text:0" } && shown().any { it.tag == "bar:menu" } }
    }

    @Test
    fun theBoardsSearchFindsTheClipsOfTheQueryTypedByTheKeysAndAPickPastesIt() {
        val host = ImeTestHost().also { host = it }
        val service = host.service
        host.startInput()
        host.showInputView()
        // Each clip is copied and then awaited in the service's clipboardItems, so both exist
        // before the board is searched.
        for (text in listOf("alpha one", "bravo two")) {
            (host.activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("other app", text))
            until("the clip $text") { service.clipboardManager.clipboardItems.value.any { it.text == text } }
        }
        // The board opened from the menu (a fresh install's menu holds it); the clip just copied stands in
        // the bar, where back puts it away for the toolbar and its menu button.
        fun barButton() = semanticsNodes().lastOrNull { it.tag == "bar:menu" || it.tag == "bar:back" }?.tag
        // The latest clip may still show in the bar with a back button. The condition taps
        // bar:back whenever it finds it and holds only once bar:menu is showing. For example, a
        // first poll sees "bar:back", taps it and fails, and a later poll sees "bar:menu" and ends
        // the wait.
        until({ barButton() }) { barButton().also { if (it == "bar:back") tapTag("bar:back") } == "bar:menu" }
        tapTag("bar:menu")
        until("the clipboard in the menu") { semanticsNodes().any { it.tag == "menu-item:clipboard" } }
        tapTag("menu-item:clipboard")
        // The board's search button carries no tag, so it is found by its content description.
        fun search() = semanticsNodes().lastOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf("搜索") }
        until("the board's search button") { search() != null }
        search()!!.let { tap(it.root as View, it.boundsInRoot.center.x, it.boundsInRoot.center.y) }
        until("the search over the keys") { semanticsNodes().any { it.tag == "clipboard-search" } }
        // ASCII mode lets the letter keys type plain letters into the board's query; finally
        // switches back so the next test starts in native mode.
        service.toggleInputMode()
        try {
            until("ASCII mode") { service.uiState.value.isAsciiMode }
            // The three taps b, r and a must build the query "bra" before the list is checked.
            for (key in "bra") tapTag("letter-key:$key")
            until({ service.clipboardManager.boardQuery.value }) { service.clipboardManager.boardQuery.value == "bra" }
            // "bra" matches "bravo two" but not "alpha one", so only the first may be listed.
            until({ semanticsNodes().mapNotNull { it.text } }) {
                semanticsNodes().mapNotNull { it.text }.let { "bravo two" in it && "alpha one" !in it }
            }
            // A board item's tag is "text:" followed by the clip's id from clipboardItems.
            tapTag("text:" + service.clipboardManager.clipboardItems.value.first { it.text == "bravo two" }.id)
            until({ host.edit.text }) { host.edit.text.toString() == "bravo two" }
            // The board opened again from the menu lists every clip, not those of the search.
            tapTag("bar:menu")
            until("the clipboard in the menu") { semanticsNodes().any { it.tag == "menu-item:clipboard" } }
            tapTag("menu-item:clipboard")
            // Both clips are listed again, so the earlier query does not carry into a board
            // reopened from the menu.
            until({ semanticsNodes().mapNotNull { it.text } }) {
                semanticsNodes().mapNotNull { it.text }.let { "bravo two" in it && "alpha one" in it }
            }
        } finally {
            // This runs even when a wait above fails, because the input mode outlives the test.
            service.toggleInputMode()
            until("native mode") { !service.uiState.value.isAsciiMode }
        }
    }

    @Test
    fun aCodeInANewSmsIsOfferedInTheBarAndATapTypesIt() {
        val host = ImeTestHost().also { host = it }
        // Turns SMS code offering on before input starts; end removes the key again.
        host.activity.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit().putBoolean("sms_code_enabled", true).commit()
        // Grants RECEIVE_SMS through the shadow of the Robolectric application.
        shadowOf(host.activity.application as Application).grantPermissions(Manifest.permission.RECEIVE_SMS)
        host.startInput()
        host.showInputView()
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === host.service.window.window!!.decorView }
        // Sends SMS_RECEIVED with a single 3gpp PDU built by smsDeliverPdu; the bar must then
        // offer the digits 604218 from its body.
        host.activity.application.sendBroadcast(
            Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", arrayOf<Any>(smsDeliverPdu("10690000", "\u9a8c\u8bc1\u7801 604218")))
                .putExtra("format", "3gpp")
        )
        until({ host.service.candidateState.value }) { shown().any { it.tag == "clipboard-preview-text:0" && it.text == "604218" } }
        val node = shown().last { it.tag == "clipboard-preview-text:0" }
        tap(node.root as View, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
        until({ host.edit.text }) { host.edit.text.toString() == "604218" }
        // Used once, it is no longer offered.
        until("the code gone from the bar") { shown().none { it.tag == "clipboard-preview-text:0" } }
    }
}
