package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.service.XimeKeyboardContent
import com.melrorio.xime.viewmodel.KeyboardUiState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The bars of the keyboard the service draws: expanded candidates, the menu, arranging, split words. */
@RunWith(RobolectricTestRunner::class)
class KeyboardBarsTest {
    private lateinit var service: XimeInputMethodService
    private lateinit var edit: EditText

    /** Starts the service on a text field and draws its keyboard content with [state]. */
    private fun keyboard(state: KeyboardUiState, heightDp: Int = 240, callbacks: (XimeInputMethodService) -> KeyboardCallbacks = { it.keyboardCallbacks }) {
        val host = ImeTestHost()
        host.startInput()
        service = host.service
        edit = host.edit
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val keysPx = (heightDp * activity.resources.displayMetrics.density).toInt()
        activity.setContent {
            Box(Modifier.size(360.dp, (heightDp + 60).dp)) {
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
        for (key in listOf("n", "i", "h", "a", "o")) service.keyboardCallbacks.onKeyPress(key, false)
        until({ service.candidateState.value }) { "\u4f60\u597d" in service.candidateState.value.candidates }
        click(node("bar:expand"))
        until { tags().contains("candidate-page") }
        click(all().first { it.text == "\u4f60\u597d" && (it.tag ?: it.parent?.tag).orEmpty().startsWith("expanded-candidate:") })
        until { edit.text.toString() == "\u4f60\u597d" }
        until { "candidate-page" !in tags() }
    }

    @Test
    fun theMenuButtonOpensTheMenuAndItsClipboardButtonTheHistory() {
        val clip = ClipboardItem(text = "\u65e9\u4e0a\u597d", timestamp = 1L)
        keyboard(KeyboardUiState(menuButtons = listOf(ToolbarButton.CLIPBOARD, ToolbarButton.EDIT), clipboardItems = listOf(clip)))
        click(node("bar:menu"))
        until { "menu-item:clipboard" in tags() }
        click(node("menu-item:clipboard"))
        until({ tags() to all().mapNotNull { it.text } }) { "\u65e9\u4e0a\u597d" in all().mapNotNull { it.text } }
        assertTrue("menu-item:clipboard" !in tags())
    }

    @Test
    fun theArrangeButtonOpensTheArrangementInTheStoredOrderAndClosesIt() {
        keyboard(KeyboardUiState(
            toolbarButtons = listOf(ToolbarButton.SETTINGS, ToolbarButton.ARRANGE),
            menuButtons = listOf(ToolbarButton.CLIPBOARD),
        ), heightDp = 480)
        click(node("toolbar:arrange"))
        until { "toolbar-customize" in tags() }
        // The toolbar's buttons, then the menu's, then the unused ones.
        until({ tags() }) { tags().any { it.startsWith("quick-action:") } }
        val rows = tags().filter { it.startsWith("quick-action:") }.map { it.removePrefix("quick-action:") }
        assertEquals(listOf("settings", "arrange", "clipboard"), rows.take(3))
        click(node("toolbar:arrange"))
        until { "toolbar-customize" !in tags() }
    }

    @Test
    fun splitWordsCommitsThePickedWordsInTheTextsOrder() {
        val text = "\u6211\u4eec\u660e\u5929\u53bb\u5317\u4eac\u770b\u5929\u5b89\u95e8"
        keyboard(KeyboardUiState()) { s -> KeyboardCallbacks(onCommitText = { s.commitText(it) }) }
        val words = splitWords(text)
        assertTrue(words.toString(), words.size > 2)
        assertEquals(text, words.joinToString(""))
        service.keyboardViewModel.showOverlay(OverlayRoute.SplitWords(text))
        until { "split-words" in tags() }
        click(node("split-word:${words.size - 1}"))
        click(node("split-word:0"))
        click(node("split-confirm"))
        until { edit.text.toString() == words.first() + words.last() }
        until { "split-words" !in tags() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private val SemanticsNode.tag get() = config.getOrNull(SemanticsProperties.TestTag)
    private val SemanticsNode.text get() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    private fun composeRoots(view: View): List<RootForTest> = when {
        view is RootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun all(): List<SemanticsNode> {
        idle()
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        // Lazy lists place their items as they are measured.
        val roots = android.view.WindowManagerGlobal.getInstance().windowViews.flatMap { composeRoots(it) }
        roots.forEach { it.measureAndLayoutForTest() }
        return roots.map { it.semanticsOwner.unmergedRootSemanticsNode }.flatMap(::walk)
    }

    private fun tags() = all().mapNotNull { it.tag }

    private fun node(tag: String): SemanticsNode {
        until({ tags() }) { tag in tags() }
        return all().first { it.tag == tag }
    }

    /** Taps [node], or the nearest node above it that takes taps. */
    private fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }
}
