/*
 * Drives the running keyboard through ImeTestHost under Robolectric to check the card that opens
 * when a candidate is held. Each test goes through start, which builds the host, shows the input
 * view and switches to native mode. It then types a code, holds a candidate or an expanded-page
 * word, and taps a button or a word chip on the card. Finally it checks the candidate order, the
 * engine's pin list, or the editor text. start stores the host so the @After step can remove every
 * pin, collapse the candidate page and clear key input state on the same service.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The card a held candidate of the running keyboard opens: pinning the word puts it first for its code. */
@RunWith(RobolectricTestRunner::class)
class CandidatePinTest {
    /**
     * Stays null until start runs, so the cleanup does nothing in a test that never built a host.
     */
    private var host: ImeTestHost? = null

    // The pins are kept in the engine's user folder, shared by the process: none outlives the test, nor its composition or page.
    @After
    fun unpin() {
        // Every listed pin is removed by its code and text, including pins made by other tests.
        host?.service?.rimeEngine?.let { engine -> engine.listPins().forEach { engine.unpinCode(it.code, it.text) } }
        host?.service?.keyboardViewModel?.setCandidatePageExpanded(false)
        host?.service?.keyRouter?.clearInputStateForKeys()
    }

    private fun start(): XimeInputMethodService {
        // The host is stored in the field before anything else, so cleanup still reaches it if a
        // later step fails.
        val host = ImeTestHost().also { host = it }
        val service = host.service
        host.startInput()
        host.showInputView()
        // ime_switch toggles the mode, so it is pressed only when the engine is still in ASCII
        // mode; the wait then confirms native mode.
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("native mode") { !service.uiState.value.isAsciiMode }
        return service
    }

    private fun XimeInputMethodService.type(code: String) {
        code.forEach { keyboardCallbacks.onKeyPress(it.toString(), false) }
        // Waits until the composition is exactly the typed code and more than four candidates are
        // listed, so the tests can index candidates[2] and the expanded page's fifth entry.
        until({ candidateState.value }) { candidateState.value.inputText == code && candidateState.value.candidates.size > 4 }
    }

    /** The keyboard with the card of the third candidate of "shi" held open, and that candidate. */
    private fun cardOfTheThirdCandidateOfShi(): Pair<XimeInputMethodService, String> {
        val service = start()
        service.type("shi")
        val word = service.candidateState.value.candidates[2]
        // An 800 ms hold opens the card; the wait looks for the second pin button's tag, so both
        // buttons are there before the test taps either one.
        holdTag("candidate:2", 800)
        until("the pin card") { semanticsNodes().any { it.tag == "forget-learning-confirm-extra2" } }
        return service to word
    }

    @Test
    fun aHeldCandidatePinnedFromItsCardComesFirstTheNextTimeItsCodeIsTyped() {
        val (service, word) = cardOfTheThirdCandidateOfShi()
        // The first extra button pins the word as the first candidate; the wait then sees it move
        // to the front before the card closes.
        tapTag("forget-learning-confirm-extra")
        until({ service.candidateState.value.candidates }) { service.candidateState.value.candidates.first() == word }
        until("the card to close") { semanticsNodes().none { it.tag == "forget-learning-confirm" } }
        // The composition is cleared and "shi" typed again, so the word's first place comes from
        // the stored pin and not from the open card.
        service.keyboardCallbacks.onKeyPress("clear_composition", false)
        until("the composition to clear") { service.candidateState.value.inputText.isEmpty() }
        service.type("shi")
        assertEquals(word, service.candidateState.value.candidates.first())
    }

    @Test
    fun aHeldCandidatePinnedAtItsPlaceIsPinnedThereForItsCode() {
        val (service, word) = cardOfTheThirdCandidateOfShi()
        tapTag("forget-learning-confirm-extra2")
        // The held candidate was at index 2, and the pin records position 3, so the place is
        // counted from 1.
        until({ service.rimeEngine.listPins() }) { RimeEngine.Pin("shi", word, 3) in service.rimeEngine.listPins() }
    }

    @Test
    fun aWordHeldOnTheExpandedPageOpensItsCardWhosePinPutsItFirst() {
        val service = start()
        service.type("shi")
        service.keyboardViewModel.setCandidatePageExpanded(true)
        // The expanded page has to be both marked expanded and requested; the callback is required
        // here, and the wait holds until expandedCandidatesLoaded reports the list.
        service.keyboardCallbacks.onRequestExpandedCandidates!!()
        until({ service.candidateState.value }) { service.candidateState.value.expandedCandidatesLoaded }
        // Index 4 is within the more than four candidates type() waited for.
        val word = service.candidateState.value.expandedCandidates[4].text
        until("the page") { semanticsNodes().any { it.tag == "expanded-candidate:4" } }
        holdTag("expanded-candidate:4", 800)
        until("the pin card") { semanticsNodes().any { it.tag == "forget-learning-confirm" } }
        tapTag("forget-learning-confirm-extra")
        until({ service.candidateState.value.candidates }) { service.candidateState.value.candidates.firstOrNull() == word }
    }

    @Test
    fun theCardOfAHeldSentenceShowsItsWordsAndOnePickedAgainLeavesTheWordsBeforeItInTheField() {
        val service = start()
        service.type("nihaoshijie")
        val sentence = service.candidateState.value.candidates.first()
        // "nihaoshijie" is expected to give a 4-character sentence first: take(2) is its first
        // word and drop(2) its second.
        assertEquals(4, sentence.length)
        holdTag("candidate:0", 800)
        until("the sentence's words on the card") {
            semanticsNodes().any { it.text == sentence.take(2) } && semanticsNodes().any { it.text == sentence.drop(2) }
        }
        // The last node with the second word's text is tapped, since the same text can appear in
        // more than one node.
        val chip = semanticsNodes().last { it.text == sentence.drop(2) }
        // The chip is tapped at its centre, in the coordinates of its own root view.
        tap(chip.root as View, chip.boundsInRoot.center.x, chip.boundsInRoot.center.y)
        // Picking the second word commits the first: the composition shrinks to "shijie" and the
        // field holds the sentence's first two characters.
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "shijie" }
        assertEquals(sentence.take(2), host!!.edit.text.toString())
    }
}
