/*
 * Checks the pinyin_14jian schema, on which letters are typed through merged keys. The first test
 * checks it against the engine directly, mapping each letter of nihao to its merged key value. The
 * second drives the full ImeTestHost keyboard: it taps the keys, opens the expanded candidate
 * pages and picks a syllable from their left rail. Both tests switch back to luna_pinyin
 * afterwards because the engine is shared by the whole process.
 */
package com.melrorio.xime.rime

import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FourteenKeyTest {
    @Test
    fun pairedKeyTapsOfNihaoGiveNihao() {
        RimeTestData.prepare()
        val engine = RimeEngine.instance
        assertTrue(engine.switchSchema("pinyin_14jian"))
        // With merged = true each letter maps to its merged-key value: "nihao" becomes "bugao",
        // and the engine still offers 你好 for that code.
        val keys = "nihao".map { MergedLetterInput.tapValue(it.toString(), it.toString(), merged = true, upper = false) }
        assertEquals("bugao", keys.joinToString(""))
        val result = engine.setInput(keys.joinToString(""))
        assertTrue(result.candidates.joinToString { it.text }, result.candidates.any { it.text == "你好" })
        // Off the merged layout a tap types its own letter.
        assertEquals("n", MergedLetterInput.tapValue("n", "n", merged = false, upper = false))
        engine.clearComposition()
        assertTrue(engine.switchSchema("luna_pinyin"))
    }

    @Test
    fun theCandidatePagesRailListsTheSyllablesTheKeysSpellAndAPickSpellsTheCodesStartWithIt() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        service.schemaController.switchSchema("pinyin_14jian")
        try {
            // Runs the main looper until the engine reports the new schema, and shows the UI's
            // schema id if it times out.
            until({ service.uiState.value.currentSchemaId }) { RimeEngine.instance.getCurrentSchema() == "pinyin_14jian" }
            // The keys of n i h a o on the 14-key layout.
            for (key in "bugao") service.keyboardCallbacks.onKeyPress(key.toString(), false)
            val state = service.candidateState
            until({ state.value }) {
                // Waits for three things together: the composition reads bugao, the expected word
                // is in the candidates, and the expand button is drawn. Tapping before the button
                // is drawn would fail.
                state.value.inputText == "bugao" && "\u4e0d\u597d" in state.value.candidates && semanticsNodes().any { it.tag == "bar:expand" }
            }
            tapTag("bar:expand")
            // Searches the last rail drawn, depth first, for a node whose text is the syllable. It
            // returns null until the rail has composed that row.
            fun railNode(text: String) = semanticsNodes().lastOrNull { it.tag == "candidate-left-rail" }?.let { rail ->
                fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
                walk(rail).firstOrNull { it.text == text }
            }
            until({ semanticsNodes().mapNotNull { it.text } }) { railNode("ni") != null && railNode("bu") != null }
            val ni = railNode("ni")!!
            // Taps the centre of the ni node on its own root view, as tapTag does, but for a node
            // found inside the rail rather than by tag.
            tap(ni.root as View, ni.boundsInRoot.center.x, ni.boundsInRoot.center.y)
            // The words of bu (不好 ...) are gone: the code starts with ni.
            until({ state.value }) { state.value.inputText == "ni'gao" && "\u4f60\u597d" in state.value.candidates }
            assertTrue(state.value.candidates.toString(), state.value.candidates.none { it.startsWith("\u4e0d") })
        } finally {
            // The schema is restored in finally, so a failed step still leaves luna_pinyin for
            // later tests.
            service.schemaController.switchSchema("luna_pinyin")
        }
    }
}
