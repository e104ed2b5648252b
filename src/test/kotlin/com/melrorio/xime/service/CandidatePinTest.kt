package com.melrorio.xime.service

import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The card a held candidate of the running keyboard opens: pinning the word puts it first for its code. */
@RunWith(RobolectricTestRunner::class)
class CandidatePinTest {
    private var host: ImeTestHost? = null

    // The pins are kept in the engine's user folder, shared by the process: none outlives the test.
    @After
    fun unpin() {
        host?.service?.rimeEngine?.let { engine -> engine.listPins().forEach { engine.unpinCode(it.code, it.text) } }
    }

    @Test
    fun aHeldCandidatePinnedFromItsCardComesFirstTheNextTimeItsCodeIsTyped() {
        val host = ImeTestHost().also { host = it }
        val service = host.service
        host.startInput()
        host.showInputView()
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("native mode") { !service.uiState.value.isAsciiMode }
        fun type(code: String) {
            code.forEach { service.keyboardCallbacks.onKeyPress(it.toString(), false) }
            until({ service.candidateState.value }) {
                service.candidateState.value.inputText == code && service.candidateState.value.candidates.size > 2
            }
        }
        type("shi")
        val word = service.candidateState.value.candidates[2]
        holdTag("candidate:2", 800)
        until("the pin card") { semanticsNodes().any { it.tag == "forget-learning-confirm" } }
        tapTag("forget-learning-confirm-extra")
        until({ service.candidateState.value.candidates }) { service.candidateState.value.candidates.first() == word }
        until("the card to close") { semanticsNodes().none { it.tag == "forget-learning-confirm" } }
        service.keyboardCallbacks.onKeyPress("clear_composition", false)
        until("the composition to clear") { service.candidateState.value.inputText.isEmpty() }
        type("shi")
        assertEquals(word, service.candidateState.value.candidates.first())
    }
}
