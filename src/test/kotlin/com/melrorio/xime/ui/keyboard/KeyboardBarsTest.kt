/*
 * Checks the keyboard's bars by composing the service's keyboard content in a separate activity
 * from a chosen KeyboardUiState. The tests then drive it through semantics-node clicks and drags
 * and watch the service's field and state. The keyboard helper starts an ImeTestHost and stores
 * its service and field in the lateinit fields, so every test that reads them calls it first. One
 * test instead shows the service's own input view and destroys that service itself. The tags and
 * node helpers read whatever nodes are currently composed, and node waits for a tag before
 * returning it.
 */
package com.melrorio.xime.ui.keyboard

import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.service.XimeKeyboardContent
import com.melrorio.xime.ui.settings.SettingsPageDriver.all
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.viewmodel.KeyboardUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The bars of the keyboard the service draws: expanded candidates, the menu, arranging, split words. */
@RunWith(RobolectricTestRunner::class)
class KeyboardBarsTest {
    /**
     * Set only by keyboard(); reading it before that call throws, as for any unset lateinit
     * property.
     */
    private lateinit var service: XimeInputMethodService
    private lateinit var edit: EditText

    /** Starts the service on a text field and draws its keyboard content with [state]. */
    private fun keyboard(state: KeyboardUiState, heightDp: Int = 240, callbacks: (XimeInputMethodService) -> KeyboardCallbacks = { it.keyboardCallbacks }) {
        val host = ImeTestHost()
        host.startInput()
        service = host.service
        edit = host.edit
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The keys' height in whole pixels, for example 240 dp at density 1.5 gives 360 px.
        val keysPx = (heightDp * activity.resources.displayMetrics.density).toInt()
        activity.setContent {
            // The box is 60 dp taller than the keys, so the default 240 dp keys sit in a 360 x 300
            // dp box.
            Box(Modifier.size(360.dp, (heightDp + 60).dp)) {
                // The state is copied with the pinyin schema and the given height, so each test
                // only sets the fields it checks. XimeKeyboardContent returns a composable that is
                // invoked at once with the trailing ().
                XimeKeyboardContent(
                    service, state.copy(currentSchemaId = "luna_pinyin", keyboardHeightDp = heightDp), service.uiState.value,
                    false, 0, 1f, callbacks(service), {}, mutableStateOf(null), 0, 0, LocalDensity.current,
                    LocalView.current, keysPx, 0 until 4,
                )()
            }
        }
        idle()
    }

    @Test
    fun theExpandButtonShowsTheCandidatePageAndAPickCommitsIt() {
        keyboard(KeyboardUiState())
        // The engine is shared by the process: leave ASCII mode if an earlier test left it on.
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until { !service.uiState.value.isAsciiMode }
        // Keys go straight to the service's callbacks rather than through touches, and the wait
        // below lasts until the expected word is among the candidates.
        for (key in listOf("n", "i", "h", "a", "o")) service.keyboardCallbacks.onKeyPress(key, false)
        until({ service.candidateState.value }) { "\u4f60\u597d" in service.candidateState.value.candidates }
        click(node("bar:expand"))
        until { tags().contains("candidate-page") }
        // The text node may sit under the tagged one, so its parent's tag is also checked; this
        // picks the word on the page and not the same word in the bar.
        click(all().first { it.text == "\u4f60\u597d" && (it.tag ?: it.parent?.tag).orEmpty().startsWith("expanded-candidate:") })
        until { edit.text.toString() == "\u4f60\u597d" }
        until { "candidate-page" !in tags() }
    }

    @Test
    fun pullingTheCandidatesPastTheirStartOpensTheCandidatePage() {
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        try {
            for (key in "nihao") host.service.keyboardCallbacks.onKeyPress(key.toString(), false)
            // Waits for a fourth candidate node, so the row holds enough candidates to be dragged.
            until({ host.service.candidateState.value }) { semanticsNodes().any { it.tag == "candidate:3" } }
            dragTag("candidate:0", 600f, 0f, 20)
            until("the candidate page") { semanticsNodes().any { it.tag == "candidate-page" } }
        } finally {
            // Runs even when a wait fails: it closes the page and destroys the service this test
            // started itself.
            host.service.keyboardViewModel.setCandidatePageExpanded(false)
            host.service.onDestroy()
        }
    }

    @Test
    fun theMenuButtonOpensTheMenuAndItsClipboardButtonTheHistory() {
        val clip = ClipboardItem(text = "\u65e9\u4e0a\u597d", timestamp = 1L)
        keyboard(KeyboardUiState(menuButtons = listOf("clipboard", "edit"), clipboardItems = listOf(clip)))
        click(node("bar:menu"))
        until { "menu-item:clipboard" in tags() }
        click(node("menu-item:clipboard"))
        // The first lambda only describes the state when the wait times out; here that means the
        // tags and the texts.
        until({ tags() to all().mapNotNull { it.text } }) { "\u65e9\u4e0a\u597d" in all().mapNotNull { it.text } }
        // Opening the history also closes the menu.
        assertTrue("menu-item:clipboard" !in tags())
    }

    @Test
    fun aMenuOfMoreButtonsThanAPageHoldsTurnsToTheRestBySwipe() {
        // Twelve buttons, so the first page must show some but not all of them.
        val buttons = listOf("settings", "schema", "clipboard", "emoji", "symbol", "edit", "sound", "traditional", "vibration", "incognito", "full_shape", "floating")
        keyboard(KeyboardUiState(menuButtons = buttons))
        click(node("bar:menu"))
        until { "menu-pages" in tags() }
        fun shown() = tags().filter { it.startsWith("menu-item:") }
        val first = shown()
        assertTrue(first.toString(), first.isNotEmpty() && first.size < buttons.size)
        // A 300 px drag to the left turns the page, and the wait passes once none of the shown
        // items were on the first page.
        dragTag("menu-pages", -300f, 0f)
        until({ shown() }) { shown().isNotEmpty() && shown().none { it in first } }
    }

    @Test
    fun theArrangeButtonOpensTheArrangementInTheStoredOrderAndClosesIt() {
        keyboard(KeyboardUiState(
            toolbarButtons = listOf("settings", "arrange"),
            menuButtons = listOf("clipboard"),
        ), heightDp = 480)
        click(node("toolbar:arrange"))
        until { "toolbar-customize" in tags() }
        // The toolbar's buttons, then the menu's, then the unused ones.
        until({ tags() }) { tags().any { it.startsWith("quick-action:") } }
        val rows = tags().filter { it.startsWith("quick-action:") }.map { it.removePrefix("quick-action:") }
        // Only the first three rows are checked; the unused buttons follow them in an order the
        // test leaves open.
        assertEquals(listOf("settings", "arrange", "clipboard"), rows.take(3))
        click(node("toolbar:arrange"))
        until { "toolbar-customize" !in tags() }
    }

    @Test
    fun splitWordsCommitsTheWordsPickedByTapAndByDragInTheTextsOrder() {
        val text = "\u6211\u4eec\u660e\u5929\u53bb\u5317\u4eac\u770b\u5929\u5b89\u95e8"
        // The callbacks only commit text, so the confirm button's result goes straight to the
        // service's commitText.
        keyboard(KeyboardUiState()) { s -> KeyboardCallbacks(onCommitText = { s.commitText(it) }) }
        val words = splitWords(text)
        assertTrue(words.toString(), words.size > 3)
        // The words must rejoin to the whole text, with nothing dropped or added.
        assertEquals(text, words.joinToString(""))
        service.keyboardViewModel.showOverlay(OverlayRoute.SplitWords(text))
        until { "split-words" in tags() }
        // A tap picks the last word; a drag from the first word to the second picks both.
        tapTag("split-word:${words.size - 1}")
        val from = node("split-word:0").boundsInRoot.center
        val to = node("split-word:1").boundsInRoot.center
        // Drags by the offset between the two words' centres, so the touch ends on word 1.
        dragTag("split-word:0", to.x - from.x, to.y - from.y)
        click(node("split-confirm"))
        // The last word was picked first, yet it is committed after words 0 and 1, in the order of
        // the text.
        until({ edit.text }) { edit.text.toString() == words[0] + words[1] + words.last() }
        until { "split-words" !in tags() }
    }

    private fun tags() = all().mapNotNull { it.tag }

    private fun node(tag: String): SemanticsNode {
        // Waits until the tag shows, then returns the first node carrying it.
        until({ tags() }) { tag in tags() }
        return all().first { it.tag == tag }
    }
}
