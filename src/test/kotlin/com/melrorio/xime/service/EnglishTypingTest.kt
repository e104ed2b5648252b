/*
 * Types English through keyboardCallbacks.onKeyPress on a running keyboard, then checks the editor
 * text and the association candidates the bar shows. start puts the engine in ASCII mode for the
 * given input type, and tearDown switches it back to native mode, because the engine state carries
 * over into later tests. The Vietnamese test instead leaves ASCII mode and switches schema, and
 * its finally block restores the schema it found. tapShown ties a candidate's index in the state
 * to the node drawn under that index before tapping it.
 */
package com.melrorio.xime.service

import android.text.InputType
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** English typed on the running keyboard: the word goes in as typed, its completions, next words and e-mail domains are offered in the bar. */
@RunWith(RobolectricTestRunner::class)
class EnglishTypingTest {
    /**
     * Set by start or by the Vietnamese test; tearDown reads service through it, so every test
     * must set it first.
     */
    private lateinit var host: ImeTestHost
    /**
     * A getter, so it always follows the host the current test built.
     */
    private val service get() = host.service

    private fun start(inputType: Int) {
        host = ImeTestHost()
        host.startInput(inputType)
        host.showInputView()
        // ime_switch toggles, so it is pressed only when the engine is not already in ASCII mode.
        if (!service.uiState.value.isAsciiMode) type("ime_switch")
        until("ASCII mode") { service.uiState.value.isAsciiMode }
    }

    @After
    fun tearDown() {
        // The engine is shared by the process: the next test starts in native mode.
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
    }

    private fun type(vararg keys: String) {
        // Key names such as "space" and "ime_switch" go in as they stand, one press each, in
        // order.
        for (key in keys) service.keyboardCallbacks.onKeyPress(key, false)
    }

    /** Taps [word] where the bar draws it. */
    private fun tapShown(word: String) {
        // Waits for two things: the word must be in the association list, and the node tagged with
        // its index must draw that word as a child. Only then does the tap land on the word the
        // state lists.
        until({ service.candidateState.value }) {
            val index = service.candidateState.value.associationCandidates.indexOf(word)
            index >= 0 && semanticsNodes().any { it.tag == "candidate:$index" && it.children.any { c -> c.text == word } }
        }
        // The index is looked up again at tap time, in case the list changed during the wait.
        tapTag("candidate:" + service.candidateState.value.associationCandidates.indexOf(word))
    }

    @Test
    fun aWordsCompletionTappedInTheBarTakesItsPlaceWithASpaceTheSpaceKeyDoesNotDouble() {
        start(InputType.TYPE_CLASS_TEXT)
        type("h", "e", "l")
        until({ host.edit.text }) { host.edit.text.toString() == "hel" }
        tapShown("hello")
        // Tapping the completion replaces "hel" and adds one space; the following space and "w"
        // give "hello w", so the space key adds no second space.
        until({ host.edit.text }) { host.edit.text.toString() == "hello " }
        type("space", "w")
        until({ host.edit.text }) { host.edit.text.toString() == "hello w" }
    }

    @Test
    fun theSpaceKeyTypesTheCompletionTheFocusWasMovedTo() {
        start(InputType.TYPE_CLASS_TEXT)
        type("h", "e", "l")
        until({ host.edit.text }) { host.edit.text.toString() == "hel" }
        until({ service.candidateState.value }) { service.candidateState.value.associationCandidates.size > 1 }
        val state = service.candidateState.value
        // The focus a step on (onCandidateFocus, as the candidate arrows move it): the second completion.
        service.keyboardCallbacks.onCandidateFocus(state, 1)
        type("space")
        until({ host.edit.text }) { host.edit.text.toString() == state.associationCandidates[1] + " " }
    }

    @Test
    fun aWordEndedWithSpaceOffersTheWordsThatFollowItATappedOneGoesInWithItsSpaceAndOffersItsOwn() {
        start(InputType.TYPE_CLASS_TEXT)
        // Ending the word with space is what brings up next-word suggestions; each tapped word
        // adds its own space and leads to words that follow it.
        type("h", "e", "l", "l", "o", "space")
        until({ host.edit.text }) { host.edit.text.toString() == "hello " }
        tapShown("there")
        until({ host.edit.text }) { host.edit.text.toString() == "hello there " }
        tapShown("is")
        until({ host.edit.text }) { host.edit.text.toString() == "hello there is " }
    }

    @Test
    fun vietnameseTelexPutsTheMarksAndToneItsKeysSpellOnTheWord() {
        host = ImeTestHost()
        host.startInput(InputType.TYPE_CLASS_TEXT)
        host.showInputView()
        host.leaveAsciiMode()
        // The current schema is saved so that the finally block can switch back to it even when
        // the typing check fails.
        val schema = service.uiState.value.currentSchemaId
        service.keyboardCallbacks.onSwitchSchema!!("letters_vi")
        until("Vietnamese") { service.uiState.value.currentSchemaId == "letters_vi" }
        try {
            // Telex keys for "việt": "ee" puts the circumflex on e and "j" adds the dot-below
            // tone, followed by a space.
            type("v", "i", "e", "e", "t", "j", "space")
            until({ host.edit.text }) { host.edit.text.toString() == "vi\u1ec7t " }
        } finally {
            service.keyboardCallbacks.onSwitchSchema!!(schema)
            until("the schema back") { service.uiState.value.currentSchemaId == schema }
        }
    }

    @Test
    fun anAtSignInAnAddressOffersTheDomainsTheLettersAfterItNarrowThem() {
        // The e-mail address variation is what makes the bar offer domains after "@".
        start(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        type("m", "e", "@", "g")
        // After "me@g" the list holds only "gmail.com", narrowed by the letter typed after the at
        // sign.
        until({ service.candidateState.value }) { service.candidateState.value.associationCandidates == listOf("gmail.com") }
        tapShown("gmail.com")
        until({ host.edit.text }) { host.edit.text.toString() == "me@gmail.com" }
        // Once the domain is committed, the bar offers nothing more.
        assertEquals(emptyList<String>(), service.candidateState.value.associationCandidates)
    }
}
