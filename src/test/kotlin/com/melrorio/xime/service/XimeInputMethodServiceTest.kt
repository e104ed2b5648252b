/*
 * Drives XimeInputMethodService as Android would. Each test gets a fresh ImeTestHost and starts
 * input with a chosen InputType. Keys are then fed through keyboardCallbacks, hardware KeyEvents
 * or taps on the drawn view. Results are read from the EditText's text and selection and from the
 * service's candidateState and uiState, mostly through until, since they change after the call
 * returns. The RIME engine is shared by the process, so pinyin tests first leave ASCII mode and
 * the incognito test resets its preference in finally.
 */
package com.melrorio.xime.service

import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.melrorio.xime.association.AssociationManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.stats.TypingStats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The input method service as Android runs it: created by the system, handed an EditText's
 * input connection, and typed into through its own keyboard callbacks.
 */
@RunWith(RobolectricTestRunner::class)
class XimeInputMethodServiceTest {
    /**
     * Rebuilt by setUp before each test, so these fields never carry over from one test to the
     * next, though the engine and stored preferences do.
     */
    private lateinit var host: ImeTestHost
    private lateinit var service: XimeInputMethodService
    private lateinit var edit: EditText

    @Before
    fun setUp() {
        // The engine is started on the app's own data, as the application does (one folder per JVM).
        host = ImeTestHost()
        // Service and edit are the host's own pair, so what the service commits is read back from
        // this same EditText.
        service = host.service
        edit = host.edit
    }

    /**
     * The class and variation bits passed here choose the field policy the service applies, for
     * example PASSWORD for the password variation.
     */
    private fun startInput(inputType: Int) = host.startInput(inputType)

    /** Picks 你好 from the candidates shown: it goes into the field and the composition ends. */
    private fun pickNihao() {
        // indexOf gives -1 when 你好 is not offered; the assertion then prints the whole candidate
        // list before any select is tried.
        val index = service.candidateState.value.candidates.indexOf("\u4f60\u597d")
        assertTrue(service.candidateState.value.candidates.toString(), index >= 0)
        service.keyboardCallbacks.onCandidateSelect(index)
        // Two waits in turn: first the word in the field, then an empty inputText showing the
        // composition is over.
        until("the commit") { edit.text.toString() == "\u4f60\u597d" }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
    }

    private fun type(vararg keys: String) {
        // Each key goes through onKeyPress with false as its second argument; command names such
        // as delete, enter, space, ime_switch and clear_composition are sent the same way as
        // letters.
        for (key in keys) service.keyboardCallbacks.onKeyPress(key, false)
    }

    @Test
    fun pinyinThenFirstCandidatePutsNihaoIntoTheField() {
        startInput(InputType.TYPE_CLASS_TEXT)
        // The engine is shared by the process: leave ASCII mode if an earlier test left it on.
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        // ime_switch toggles the mode, so it is sent only when needed and the test then waits for
        // the mode to settle.
        until("native mode") { !service.uiState.value.isAsciiMode }
        type("n", "i", "h", "a", "o")
        // inputText holds the raw composed letters; once it reads nihao the candidate list belongs
        // to that composition.
        until("candidates for nihao") { service.candidateState.value.inputText == "nihao" }
        pickNihao()
    }

    @Test
    fun englishModeTypesLettersAndDeleteRemovesOne() {
        startInput(InputType.TYPE_CLASS_TEXT)
        if (!service.uiState.value.isAsciiMode) type("ime_switch")
        until("ASCII mode") { service.uiState.value.isAsciiMode }
        type("h", "i")
        until("letters") { edit.text.toString() == "hi" }
        type("delete")
        until("the delete") { edit.text.toString() == "h" }
        // In ASCII mode letters go straight into the field, so after the delete no composition is
        // left.
        assertEquals("", service.candidateState.value.inputText)
    }

    @Test
    fun passwordFieldTakesLettersAsTypedAndPausesLearning() {
        startInput(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // The password variation alone makes the service classify the field as PASSWORD, before
        // any key is typed.
        assertEquals(EditorFieldPolicy.Kind.PASSWORD, service.editorInputPolicy.field.kind)
        // Reads today's typed-character count from TypingStats, so it can be compared before and
        // after typing.
        fun typed() = TypingStats.snapshot(edit.context).chars(TypingStats.today())
        val before = typed()
        type("n", "i")
        until("letters in the password field") { edit.text.toString() == "ni" }
        // Letters in a password field are not composed: inputText stays empty even though ni is a
        // whole syllable.
        assertEquals("", service.candidateState.value.inputText)
        // The field itself turns the engine's incognito flag on, with no preference changed.
        until("learning paused") { RimeEngine.instance.incognito }
        // Nor is what was typed there counted in the typing history.
        assertEquals(before, typed())
    }

    @Test
    fun aCandidatePickedTwiceWhileIncognitoKeepsItsPlace() {
        startInput(InputType.TYPE_CLASS_TEXT)
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
        // The toolbar's incognito button sets this preference.
        SettingsPreferences.setIncognito(edit.context, true)
        // finally switches incognito off and drops any leftover composition even when a wait
        // fails, since both outlive this test.
        try {
            until("learning paused") { RimeEngine.instance.incognito }
            fun shi(): List<String> {
                type("s", "h", "i")
                // More than four candidates are needed because the one at index 4 is the one
                // picked below.
                until("candidates for shi") { service.candidateState.value.let { it.inputText == "shi" && it.candidates.size > 4 } }
                return service.candidateState.value.candidates
            }
            // order is the candidate list before any pick; its fifth entry, index 4, is picked
            // twice.
            val order = shi()
            // Round 0 reuses the composition typed by the call above, round 1 types shi again;
            // after round r the field holds the word r + 1 times, so two copies after round 1.
            repeat(2) { round ->
                if (round > 0) shi()
                service.keyboardCallbacks.onCandidateSelect(service.candidateState.value.candidates.indexOf(order[4]))
                until("the pick") { edit.text.toString() == order[4].repeat(round + 1) }
            }
            // With learning paused the two picks do not move that word forward: a fresh shi still
            // starts with the same first candidate.
            assertEquals(order[0], shi().first())
        } finally {
            // clear_composition drops the shi typed for the last check, which was never committed.
            SettingsPreferences.setIncognito(edit.context, false)
            type("clear_composition")
        }
    }

    @Test
    fun composingDeleteShortensEnterCommitsTheLettersAndSpaceTheFirstCandidate() {
        startInput(InputType.TYPE_CLASS_TEXT)
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
        // delete while composing shortens nihao to niha, and nothing reaches the field.
        type("n", "i", "h", "a", "o", "delete")
        until("the shorter composition") { service.candidateState.value.inputText == "niha" }
        assertEquals("", edit.text.toString())
        // enter commits the raw letters niha instead of a candidate.
        type("enter")
        until("the letters") { edit.text.toString() == "niha" }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
        type("n", "i")
        until("candidates for ni") { service.candidateState.value.inputText == "ni" }
        val first = service.candidateState.value.candidates.first()
        // space commits the first candidate, appended after niha, so the field reads niha followed
        // by that word.
        type("space")
        until("the first candidate") { edit.text.toString() == "niha$first" }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
    }

    @Test
    fun aLetterLanguageChosenOnTheKeyboardIsStillChosenAfterARestart() {
        startInput(InputType.TYPE_CLASS_TEXT)
        // onSwitchSchema is nullable, hence the !!; letters_fr is chosen as the keyboard's own
        // switch would choose it.
        service.keyboardCallbacks.onSwitchSchema!!("letters_fr")
        until("the French letters") { service.uiState.value.currentSchemaId == "letters_fr" }
        // A second service is created from scratch as a restart, sharing the process's stored
        // settings with the first.
        val restarted = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        // ticket() turns non-null once the new service's engine is ready, and the schema is read
        // only after that.
        until("the restarted keyboard's engine") { restarted.inputReadiness.ticket() != null }
        assertEquals("letters_fr", restarted.uiState.value.currentSchemaId)
    }

    @Test
    fun numberFieldTakesOnlyWhatItAccepts() {
        startInput(InputType.TYPE_CLASS_NUMBER)
        // The letter a is dropped by the number field, so only 12 arrives and no composition
        // starts.
        type("1", "a", "2")
        until("the digits") { edit.text.toString() == "12" }
        assertEquals("", service.candidateState.value.inputText)
    }

    @Test
    fun withPairedSymbolsOnAnOpeningBracketComesWithItsClosingOneAndTheCaretBetween() {
        // commit() writes at once, so paired_symbols is stored before startInput reads the
        // settings.
        SettingsPreferences.getPrefsPublic(edit.context).edit().putBoolean("paired_symbols", true).commit()
        startInput(InputType.TYPE_CLASS_TEXT)
        type("(")
        // The caret must sit at index 1, between the brackets; the wait's description joins text
        // and selectionStart with @, as in ()@1.
        until({ edit.text.toString() + "@" + edit.selectionStart }) { edit.text.toString() == "()" && edit.selectionStart == 1 }
    }

    @Test
    fun aNumberFieldOpensOnTheNumberPad() {
        startInput(InputType.TYPE_CLASS_NUMBER)
        host.showInputView()
        // Keeps only nodes whose root view lies in the service's own window, so a pad drawn
        // elsewhere cannot satisfy the wait.
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === service.window.window!!.decorView }
        // The number input class alone makes the service open on the number pad.
        until("the number pad") { shown().any { it.tag == "number-digit:7" } }
        tapTag("number-digit:7")
        until("the digit") { edit.text.toString() == "7" }
    }

    @Test
    fun hardwareLettersComposeWithTheScreenKeyboardHiddenAndADigitPicksACandidate() {
        startInput(InputType.TYPE_CLASS_TEXT)
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
        // The input view was never shown here, so the screen keyboard stays hidden while the
        // hardware keys arrive.
        assertFalse(service.isInputViewShown)
        // Sends a down and an up with the same code and meta state and returns whether the down
        // was handled.
        fun press(code: Int, meta: Int = 0): Boolean {
            val down = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta)
            val handled = service.onKeyDown(code, down)
            service.onKeyUp(code, KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta))
            return handled
        }
        // Shortcuts stay the editor's.
        assertFalse(press(KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON or KeyEvent.META_CTRL_LEFT_ON))
        for (code in listOf(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I)) assertTrue(press(code))
        until("candidates for ni") { service.candidateState.value.inputText == "ni" }
        val second = service.candidateState.value.candidates[1]
        // Digit 2 picks the candidate at index 1, the second one offered, so the digit counts from
        // one.
        assertTrue(press(KeyEvent.KEYCODE_2))
        until("the second candidate") { edit.text.toString() == second }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
    }

    @Test
    fun arithmeticTypedIntoTheFieldOffersItsValueUntilItIsNoLongerACalculation() {
        startInput(InputType.TYPE_CLASS_TEXT)
        type("1", "+", "2")
        until("the calculation") { edit.text.toString() == "1+2" }
        // The calculator offers two candidates for 1+2: the value 3 and the whole equation 1+2=3.
        until("its value") { service.candidateState.value.calculatorCandidates == listOf("3", "1+2=3") }
        type("delete")
        until("the delete") { edit.text.toString() == "1+" }
        // 1+ is no longer a complete calculation, so the calculator candidates empty.
        until("no value") { service.candidateState.value.calculatorCandidates.isEmpty() }
    }

    @Test
    fun nineKeyDigitsAndASyllableThroughTheBoundControllerThenAPickPutsTheWordIntoTheField() {
        startInput(InputType.TYPE_CLASS_TEXT)
        // The nine-key schema is chosen before the controller is bound, so the digits are read
        // under it.
        service.keyboardCallbacks.onSwitchSchema!!("t9_pinyin")
        until("the nine-key schema") { service.uiState.value.currentSchemaId == "t9_pinyin" }
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
        val controller = service.keyboardViewModel.bindT9Controller(service.keyboardCallbacks)
        "64426".forEach { service.keyboardCallbacks.onT9Digit(controller, it.toString()) }
        until("words for the digits") { "\u4f60\u597d" in service.candidateState.value.candidates }
        // The fallback lambda must not run: the controller takes the syllable, and reaching the
        // fallback fails the test.
        service.keyboardCallbacks.onT9Syllable(controller, "ni") { fail("the syllable is the controller's") }
        // Once selectedOption holds ni, the composition must restart from that reading.
        until("the chosen syllable") { controller.selectedOption?.pinyin == "ni" }
        until("words of that reading") { service.candidateState.value.inputText.startsWith("ni") }
        pickNihao()
    }

    @Test
    fun aCommittedWordIsLearnedAndOfferedAgainAfterItsFirstCharacter() {
        startInput(InputType.TYPE_CLASS_TEXT)
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
        // Association candidates need the model loaded, so the test waits for it before any
        // commit.
        until("the association model") { AssociationManager.isInitialized() }
        fun pick(keys: String, word: String) {
            type(*keys.map { it.toString() }.toTypedArray())
            until("candidates for $keys") { service.candidateState.value.inputText == keys }
            // indexOf gives -1 if the word is missing; this helper, unlike pickNihao, does not
            // assert on it.
            service.keyboardCallbacks.onCandidateSelect(service.candidateState.value.candidates.indexOf(word))
        }
        pick("nihao", "\u4f60\u597d")
        until("the first commit") { edit.text.toString() == "\u4f60\u597d" }
        pick("ni", "\u4f60")
        until("the second commit") { edit.text.toString() == "\u4f60\u597d\u4f60" }
        // After 你好 was committed, committing 你 again brings 好 back as an association for it.
        until("the learned association") { "\u597d" in service.candidateState.value.associationCandidates }
        // onAssociationSelect is nullable; the index comes from the same list just checked.
        service.keyboardCallbacks.onAssociationSelect!!(service.candidateState.value.associationCandidates.indexOf("\u597d"))
        until("the association committed") { edit.text.toString() == "\u4f60\u597d\u4f60\u597d" }
    }

    @Test
    fun aHardwareKeyboardHidesTheScreenKeyboardUntilAskedForAndUnpluggingForgetsTheAsking() {
        startInput(InputType.TYPE_CLASS_TEXT)
        // Changes the Robolectric qualifiers and hands the new configuration to the service, as
        // plugging or unplugging a keyboard would.
        fun plug(qualifiers: String) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            service.onConfigurationChanged(service.resources.configuration)
        }
        plug("+keysexposed-qwerty")
        // An exposed qwerty keyboard counts as connected, and the screen keyboard is not requested
        // yet.
        assertTrue(service.hardwareKeyboardDisplay.connected)
        assertFalse(service.hardwareKeyboardDisplay.screenKeyboardRequested)
        // Called with null here; only the request flag it sets is checked.
        service.showScreenKeyboardFromHardware(null)
        assertTrue(service.hardwareKeyboardDisplay.screenKeyboardRequested)
        plug("+keyshidden-nokeys")
        assertFalse(service.hardwareKeyboardDisplay.connected)
        plug("+keysexposed-qwerty")
        // Replugging after the unplug leaves screenKeyboardRequested false, so the earlier request
        // was dropped.
        assertFalse(service.hardwareKeyboardDisplay.screenKeyboardRequested)
        // Keys passed through to a game leave no toolbar up.
        service.hardwareGamePassthrough = true
        // With hardwareGamePassthrough set, onEvaluateInputViewShown returns false.
        assertFalse(service.onEvaluateInputViewShown())
    }
}
