/*
 * Plays the platform's part in inline autofill. It asks the service for its inline suggestions
 * request and builds a response with two suggestions from the first presentation spec in that
 * request. It hands the response to onInlineSuggestionsResponse and checks that the bar shows the
 * suggestions. Typing a letter in native mode then replaces the suggestions with candidates.
 */
package com.melrorio.xime.service

import android.os.Bundle
import android.util.Size
import android.view.inputmethod.InlineSuggestion
import android.view.inputmethod.InlineSuggestionInfo
import android.view.inputmethod.InlineSuggestionsResponse
import android.widget.inline.InlinePresentationSpec
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Autofill's inline suggestions on the running keyboard: asked for, handed over and shown in the candidate bar. */
@RunWith(RobolectricTestRunner::class)
class InlineSuggestionsTest {
    @Test
    fun theSuggestionsAutofillHandsOverShowUnderTheToolbarUntilAWordIsTyped() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        // The platform asks what the keyboard shows inline as the field starts, then hands it what
        // autofill offers.
        val request = service.onCreateInlineSuggestionsRequest(Bundle())
        // A non-null request is what tells the platform the keyboard can show inline suggestions.
        assertNotNull(request)
        host.showInputView()
        // Both suggestions share one info: the request's first spec, an autofill source, the
        // "emailAddress" hint, a plain suggestion type and not pinned.
        val info = InlineSuggestionInfo.newInlineSuggestionInfo(
            request!!.inlinePresentationSpecs[0], InlineSuggestionInfo.SOURCE_AUTOFILL, arrayOf("emailAddress"),
            InlineSuggestionInfo.TYPE_SUGGESTION, false,
        )
        val response = InlineSuggestionsResponse.newInlineSuggestionsResponse(
            listOf(InlineSuggestion.newInlineSuggestion(info), InlineSuggestion.newInlineSuggestion(info)),
        )
        // True means the service accepted the response.
        assertTrue(service.onInlineSuggestionsResponse(response))
        until("the suggestions") { semanticsNodes().any { it.tag == "inline-suggestions" } }
        // The letter has to compose, so ASCII mode, which carries over from earlier tests, is
        // switched off first.
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("native mode") { !service.uiState.value.isAsciiMode }
        service.keyboardCallbacks.onKeyPress("n", false)
        until("the candidates in their place") {
            // Candidates must be listed and the suggestions node gone at the same time, so the bar
            // no longer shows the suggestions once a word is being typed.
            service.candidateState.value.candidates.isNotEmpty() && semanticsNodes().none { it.tag == "inline-suggestions" }
        }
    }
}
