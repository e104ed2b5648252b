/*
 * Compose tests of the keyboard's candidate bar. The first hosts CandidateBar alone in the test
 * activity, fed from service.candidateState, types pinyin keys, clicks the drawn candidate and
 * checks that the service commits it and clears the bar. The second types an arithmetic expression
 * into the full input view and taps the first candidate to replace the expression with its value.
 * Each polls with until, reading only semantics nodes of its own window where earlier ones stay
 * listed.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CandidateBarTest {
    @Test
    fun theBarShowsTheEnginesCandidatesAndATapCommitsOneThroughTheService() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.activity.setContent {
            val candidates = service.candidateState.value
            // Recomposes from service.candidateState, so the bar follows the engine, and an empty
            // candidate list maps to Idle.
            val state = if (candidates.candidates.isEmpty()) CandidateBarState.Idle
            else CandidateBarState.ChineseCandidates(candidates.inputText, candidates.candidates)
            Box(Modifier.height(48.dp)) {
                CandidateBar(
                    state, KeyboardPage.Main(MainType.FULL), false,
                    CandidateBarVisuals(Color.White, Color.Black, Color.Gray, Color.Blue, Color.Blue),
                    CandidateBarCallbacks(onCandidateSelect = service.keyboardCallbacks.onCandidateSelect),
                    emptyList(),
                )
            }
        }
        // Leaving ASCII mode makes the letters compose rather than go straight into the field.
        host.leaveAsciiMode()
        for (key in listOf("n", "i", "h", "a", "o")) service.keyboardCallbacks.onKeyPress(key, false)
        // Windows of earlier tests stay listed: look in this test's screen only.
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === host.activity.window.decorView }
        var candidate: SemanticsNode? = null
        // The first lambda feeds until's failure report, and the second also stores the matched
        // node so it can be clicked afterwards.
        until({ service.candidateState.value to shown().mapNotNull { it.text } }) {
            candidate = shown().lastOrNull { it.text == "\u4f60\u597d" }
            "\u4f60\u597d" in service.candidateState.value.candidates && candidate != null
        }
        // Clicking the drawn node sends the commit through the bar's onCandidateSelect into the
        // service.
        click(candidate!!)
        until { host.edit.text.toString() == "\u4f60\u597d" }
        until { service.candidateState.value.inputText.isEmpty() }
        // After the commit the input is empty and no candidate: tags remain on this screen.
        assertEquals(emptyList<String>(), shown().mapNotNull { it.tag }.filter { it.startsWith("candidate:") })
    }

    @Test
    fun arithmeticTypedIntoTheFieldShowsItsValueOnTheKeyboardsBarAndATapPutsItInPlaceOfTheExpression() {
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        // 12+7*3 typed key by key, and the first candidate shows 33, which is 12 + 21 with
        // multiplication done first.
        for (key in listOf("1", "2", "+", "7", "*", "3")) host.service.keyboardCallbacks.onKeyPress(key, false)
        until({ semanticsNodes().mapNotNull { it.text } }) { semanticsNodes().any { it.tag == "candidate:0" && it.children.any { c -> c.text == "33" } } }
        tapTag("candidate:0")
        // The value replaces the expression in the field rather than being appended to it.
        until({ host.edit.text }) { host.edit.text.toString() == "33" }
    }
}
