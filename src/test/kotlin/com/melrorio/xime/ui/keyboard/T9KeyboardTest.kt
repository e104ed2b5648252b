package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.TextLayoutResult
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The nine-key pinyin pad the service's own input view draws for the T9 schema, typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class T9KeyboardTest {
    private val host = ImeTestHost()
    private val service = host.service

    @After
    fun tearDown() {
        // The engine is the process's: the next test starts on the default schema.
        service.candidateFocus.value = null
        service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        SettingsPreferences.getPrefsPublic(service).edit().remove(SideSymbolTarget.T9.prefKey).remove("t9_merge_zero_enter").commit()
    }

    /** The service's input view, switched to the nine-key pinyin pad. */
    private fun showNineKeyPad() {
        host.startInput()
        host.showInputView()
        service.schemaController.switchSchema("t9_pinyin")
        until({ service.uiState.value.currentSchemaId }) {
            // The engine switches on its own thread: keys typed before it has would go to the old schema.
            RimeEngine.instance.getCurrentSchema() == "t9_pinyin" && semanticsNodes().any { it.tag == "t9-key-6" }
        }
    }

    /** Taps [code] on the pad and, once its candidates for the whole code show 你好, taps 你好. */
    private fun typeAndPickNihao(code: String) {
        for (digit in code) tapTag("t9-key-$digit")
        val state = service.candidateState
        until({ state.value }) {
            // Read once all the digits are in: a shorter input may offer 你好 at another index.
            val index = state.value.candidates.indexOf("\u4f60\u597d")
            state.value.inputText == code && index >= 0 && semanticsNodes().any { it.tag == "candidate:$index" }
        }
        tapTag("candidate:" + state.value.candidates.indexOf("\u4f60\u597d"))
    }

    @Test
    fun digitsTappedOnTheDrawnPadAndTheCandidateCommitNihao() {
        showNineKeyPad()
        typeAndPickNihao("64426")
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals("\u4f60\u597d", host.edit.text.toString())
    }

    @Test
    fun theRailOffersTheSymbolsSetForThePadAndATapTypesOne() {
        // Saved by the side-symbol editor for the nine-key pad.
        SettingsPreferences.getPrefsPublic(service).edit().putString(SideSymbolTarget.T9.prefKey, "\u2605\n\u2606").commit()
        showNineKeyPad()
        until("the pad's symbols on its rail") { semanticsNodes().any { it.text == "\u2606" } }
        val node = semanticsNodes().last { it.text == "\u2606" }
        tap(node.root as View, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
        until({ host.edit.text }) { host.edit.text.toString() == "\u2606" }
    }

    @Test
    fun aPickOfTheFirstSyllablesIsRolledBackToItsDigitsByDelete() {
        showNineKeyPad()
        // 你好 covers 64426 of the code: 62 is still to convert.
        typeAndPickNihao("6442662")
        val state = service.candidateState
        until({ state.value }) { state.value.preedit == "\u4f60\u597d62" }
        tapTag("t9-delete-key")
        // The pick goes, not a digit: the whole code is to convert again, the field still empty.
        until({ state.value }) { state.value.inputText == "6442662" && state.value.preedit == "64 426 62" }
        assertEquals("", host.edit.text.toString())
    }

    @Test
    fun aWordFinishedAfterAPartialPickGivesThePadTheTextBeforeTheCaretAgain() {
        showNineKeyPad()
        typeAndPickNihao("6442662")
        val state = service.candidateState
        until({ state.value }) { state.value.preedit.startsWith("\u4f60\u597d") && semanticsNodes().any { it.tag == "candidate:0" } }
        tapTag("candidate:0")
        until({ host.edit.text }) { host.edit.text.length == 3 }
        // The pick's segment went with the word: the next digits read the word before them.
        assertEquals(host.edit.text.toString(), service.keyboardCallbacks.t9LeftContext())
    }

    @Test
    fun theMergedEnterKeyHeldAndLiftedStillCommitsTheDigits() {
        SettingsPreferences.getPrefsPublic(service).edit().putBoolean("t9_merge_zero_enter", true).commit()
        showNineKeyPad()
        for (digit in "64426") tapTag("t9-key-$digit")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "64426" }
        // Held past the long-press time: the enter key has no long-press action, so the lift is its press.
        holdTag("t9-enter-key", 800)
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
    }

    @Test
    fun theSymbolKeyHeldAsCtrlAndLiftedOverFourSelectsAllAndTappedOpensTheSymbols() {
        showNineKeyPad()
        host.edit.viewRootImpl.windowFocusChanged(true)
        host.edit.requestFocus()
        host.edit.setText("hello")
        host.edit.setSelection(5)
        val nodes = semanticsNodes()
        val symbol = nodes.last { it.tag == "mode-slot-1" }.boundsInRoot.center
        val four = nodes.last { it.tag == "t9-key-4" }.boundsInRoot.center
        // Held past the symbol-key time (1 s) the key is Ctrl; lifted over 4 (Ctrl+A) it selects the field's text.
        holdTag("mode-slot-1", 1100, four.x - symbol.x, four.y - symbol.y)
        until({ "${host.edit.selectionStart} ${host.edit.selectionEnd}" }) { host.edit.selectionStart == 0 && host.edit.selectionEnd == 5 }
        tapTag("mode-slot-1")
        val page = service.keyboardViewModel.page
        until({ page.value }) { (page.value as? KeyboardPage.Overlay)?.route == OverlayRoute.Symbol }
    }

    @Test
    fun theToolbarsFlickSwitchTurnsOnLetterFlicksOnThePad() {
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("t9_flick"), emptyList()))
        showNineKeyPad()
        tapTag("toolbar:t9_flick")
        until("the switch stored") { SettingsPreferences.getPrefsPublic(service).getBoolean("t9_flick_letters", false) }
        // A flick to the left on ABC types its first letter.
        dragTag("t9-key-2", -60f, 0f)
        until({ service.candidateState.value }) { service.candidateState.value.inputText.startsWith("a") }
    }

    @Test
    fun aHeldKeyOffersItsLettersAndTheOneSlidToIsTyped() {
        SettingsPreferences.getPrefsPublic(service).edit().putBoolean("letter_long_press_menu", true).commit()
        showNineKeyPad()
        // The menu reads A B C 2 a b c, opened on the digit; one cell (32 dp) right is "a".
        holdTag("t9-key-2", 800, dx = 32 * host.activity.resources.displayMetrics.density, steps = 4)
        until({ service.candidateState.value }) { service.candidateState.value.inputText.startsWith("a") }
    }

    @Test
    fun swipesAndTapsOnTheZeroKeyMoveTheHighlightAndSpaceCommitsTheHighlightedCandidate() {
        showNineKeyPad()
        for (digit in "64426") tapTag("t9-key-$digit")
        until({ service.candidateState.value }) {
            service.candidateState.value.inputText == "64426" && service.candidateState.value.candidates.size > 2
        }
        // Right twice and left once: the second candidate, for the candidates still shown.
        dragTag("t9-zero-key", 80f, 0f)
        dragTag("t9-zero-key", 80f, 0f)
        dragTag("t9-zero-key", -80f, 0f)
        until({ service.candidateFocus.value }) { service.candidateFocus.value?.index == 1 }
        assertTrue(service.candidateFocus.value!!.matches(service.candidateState.value))
        // A tap steps on to the third; space commits it, not the first.
        tapTag("t9-zero-key")
        until({ service.candidateFocus.value }) { service.candidateFocus.value?.index == 2 }
        val third = service.candidateState.value.candidates[2]
        tapTag("space-key")
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals(third, host.edit.text.toString())
    }

    /** The colour the rail's syllable [syllable] is drawn in. */
    private fun railColor(syllable: String) = semanticsNodes().first { it.tag == "t9-left-rail" }.let { rail ->
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        val results = mutableListOf<TextLayoutResult>()
        walk(rail).first { it.text == syllable }.config[SemanticsActions.GetTextLayoutResult].action!!(results)
        results.single().layoutInput.style.color
    }

    @Test
    fun theRailLightsTheSyllableTheHighlightedCandidatesReadingStartsWith() {
        showNineKeyPad()
        for (digit in "64") tapTag("t9-key-$digit")
        val state = service.candidateState
        // A candidate further on whose reading starts with another syllable of the rail than the first's.
        fun syllableOf(i: Int) = state.value.comments.getOrNull(i).orEmpty().split(' ', '\'').firstOrNull { it.isNotEmpty() }?.lowercase()
        var target = -1
        until({ state.value.inputText to state.value.comments }) {
            val rail = controller().pinyinOptions(state.value.inputText)
            target = (1 until state.value.candidates.size).firstOrNull { syllableOf(it) in rail && syllableOf(it) != syllableOf(0) } ?: -1
            state.value.inputText == "64" && target > 0
        }
        repeat(target) { dragTag("t9-zero-key", 80f, 0f) }
        until({ service.candidateFocus.value }) { service.candidateFocus.value?.index == target }
        val lit = syllableOf(target)!!
        val other = controller().pinyinOptions(state.value.inputText).first { it != lit }
        until({ railColor(lit) to railColor(other) }) { railColor(lit) != railColor(other) }
        // Back on the first candidate nothing is lit.
        repeat(target) { dragTag("t9-zero-key", -80f, 0f) }
        until({ railColor(lit) to railColor(other) }) { railColor(lit) == railColor(other) }
        assertNotEquals(lit, other)
    }

    @Test
    fun aDigitDeletedInThePreeditEditorReadsTheRailAnew() {
        showNineKeyPad()
        for (digit in "64") tapTag("t9-key-$digit")
        until({ controller().firstOptions }) { controller().firstOptions.any { it.pinyin == "ni" } }
        // The editor takes a code spelled in letters: the rail's syllable first.
        service.keyboardCallbacks.onT9Syllable(controller(), "ni") {}
        until({ controller().leftPanelState }) {
            controller().leftPanelState == T9InputController.LeftPanelState.SELECTION && semanticsNodes().any { it.tag == "preedit" }
        }
        // The editor holds the code after the engine's caret: the caret back before the syllable.
        service.keyRouter.postRimeJob { service.rimeEngine.setCaret(0) }
        until({ RimeEngine.instance.readPinyinEditSnapshot().toList() }) { RimeEngine.instance.readPinyinEditSnapshot()[1] == "0" }
        tapTag("preedit")
        until("the editor to open") { semanticsNodes().any { it.tag == "preedit-editor" } }
        service.keyboardCallbacks.onCursorMove!!(3)
        service.keyboardCallbacks.onKeyPress("delete", false)
        // "6" alone spells no syllable of two letters: the rail holds its letters.
        until({ service.candidateState.value.inputText to controller().firstOptions }) {
            service.candidateState.value.inputText == "6" && controller().firstOptions.map { it.pinyin } == listOf("m", "n", "o")
        }
    }

    @Test
    fun theCandidatePagesRailListsTheSyllablesAndAPickKeepsTheWordsOfThatSyllable() {
        showNineKeyPad()
        for (digit in "64") tapTag("t9-key-$digit")
        val state = service.candidateState
        fun syllableOf(i: Int) = state.value.comments.getOrNull(i).orEmpty().split(' ', '\'').firstOrNull { it.isNotEmpty() }?.lowercase()
        until({ state.value.inputText to state.value.comments }) {
            state.value.inputText == "64" && state.value.candidates.indices.any { syllableOf(it) != "ni" }
        }
        tapTag("bar:expand")
        fun railNode(text: String) = semanticsNodes().lastOrNull { it.tag == "candidate-left-rail" }?.let { rail ->
            fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
            walk(rail).firstOrNull { it.text == text }
        }
        until({ semanticsNodes().mapNotNull { it.text } }) { railNode("ni") != null }
        val ni = railNode("ni")!!
        tap(ni.root as View, ni.boundsInRoot.center.x, ni.boundsInRoot.center.y)
        until({ state.value.inputText to state.value.comments }) {
            state.value.inputText == "ni'" && state.value.candidates.isNotEmpty() && state.value.candidates.indices.all { syllableOf(it) == "ni" }
        }
        // The page lists the syllable's words past the bar's first ones, as the engine reads them for it.
        val past = state.value.candidates.size
        until({ state.value.expandedCandidates.size }) {
            val word = semanticsNodes().lastOrNull { it.tag == "expanded-candidate:$past" }?.children?.firstOrNull()?.text
            state.value.inputText == "ni'" && state.value.expandedCandidatesLoaded && word == state.value.expandedCandidates.getOrNull(past)?.text
        }
    }

    private fun controller() = service.t9Controller!!
}
