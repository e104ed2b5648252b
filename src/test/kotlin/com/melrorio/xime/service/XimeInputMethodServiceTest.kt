package com.melrorio.xime.service

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeTestData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The input method service as Android runs it: created by the system, handed an EditText's
 * input connection, and typed into through its own keyboard callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XimeInputMethodServiceTest {
    private lateinit var service: XimeInputMethodService
    private lateinit var edit: EditText

    @Before
    fun setUp() {
        // The engine is started on the app's own data, as the application does (one folder per JVM).
        RimeTestData.prepare()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
            .putString("current_schema", "luna_pinyin").commit()
        edit = EditText(activity)
        activity.setContentView(edit)
        service = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
    }

    /** Binds the service to the EditText's input connection, as the system does on focus. */
    private fun startInput(inputType: Int) {
        val info = EditorInfo().apply { this.inputType = inputType }
        edit.inputType = inputType
        val connection = edit.onCreateInputConnection(info)
        (service.onCreateInputMethodInterface() as InputMethod).startInput(connection, info)
        until("input ready") { service.inputReadiness.ticket() != null }
    }

    private fun until(what: String, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    private fun type(vararg keys: String) {
        for (key in keys) service.keyboardCallbacks.onKeyPress(key, false)
    }

    @Test
    fun pinyinThenFirstCandidatePutsNihaoIntoTheField() {
        startInput(InputType.TYPE_CLASS_TEXT)
        // The engine is shared by the process: leave ASCII mode if an earlier test left it on.
        if (service.uiState.value.isAsciiMode) type("ime_switch")
        until("native mode") { !service.uiState.value.isAsciiMode }
        type("n", "i", "h", "a", "o")
        until("candidates for nihao") { service.candidateState.value.inputText == "nihao" }
        val index = service.candidateState.value.candidates.indexOf("\u4f60\u597d")
        assertTrue(service.candidateState.value.candidates.toString(), index >= 0)
        service.keyboardCallbacks.onCandidateSelect(index)
        until("the commit") { edit.text.toString() == "\u4f60\u597d" }
        until("the composition to end") { service.candidateState.value.inputText.isEmpty() }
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
        assertEquals("", service.candidateState.value.inputText)
    }

    @Test
    fun passwordFieldTakesLettersAsTypedAndPausesLearning() {
        startInput(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        assertEquals(EditorFieldPolicy.Kind.PASSWORD, service.editorInputPolicy.field.kind)
        type("n", "i")
        until("letters in the password field") { edit.text.toString() == "ni" }
        assertEquals("", service.candidateState.value.inputText)
        until("learning paused") { RimeEngine.instance.incognito }
    }
}
