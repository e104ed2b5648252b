package com.melrorio.xime.service

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.drag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The physical keyboard (job 25): its candidate window on the service's own input view, and its shortcuts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "zh-rCN-keysexposed-qwerty")
class HardwareKeyboardTest {
    @Test
    fun typedLettersShowTheirCandidatesInTheHardwareWindowWhereArrowsDigitsAndSpacePickOne() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView("hardware-toolbar")
        assertFalse(semanticsNodes().any { it.tag == "keyboard-view" && (it.root as View).rootView === service.window.window!!.decorView })
        fun press(code: Int, meta: Int = 0): Boolean {
            val handled = service.onKeyDown(code, KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta))
            service.onKeyUp(code, KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta))
            return handled
        }
        fun type(letters: String) = letters.forEach { assertTrue(press(KeyEvent.KEYCODE_A + (it - 'a'))) }
        // The engine is shared by the process: Ctrl + space leaves the ASCII mode an earlier test left on.
        if (service.uiState.value.isAsciiMode) press(KeyEvent.KEYCODE_SPACE, KeyEvent.META_CTRL_ON)
        until("native mode") { !service.uiState.value.isAsciiMode }
        // Windows of earlier tests stay listed: look in the keyboard's own window only.
        fun shown() = semanticsNodes().filter { (it.root as View).rootView === service.window.window!!.decorView }
        fun word(i: Int) = shown().lastOrNull { it.tag == "hardware-candidate-$i" }
            ?.let { row -> shown().firstOrNull { it.parent?.id == row.id && it.text?.any { c -> c.code > 0x2e80 } == true }?.text }

        type("nihao")
        until({ shown().mapNotNull { it.text } }) {
            service.candidateState.value.let { it.inputText == "nihao" && word(0) == "\u4f60\u597d" && word(1) == it.candidates.getOrNull(1) }
        }
        val second = word(1)!!
        // The right arrow moves the highlight to the second candidate; space picks it.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(press(KeyEvent.KEYCODE_SPACE))
        until("the highlighted candidate") { host.edit.text.toString() == second }
        until("the window to close") { service.candidateState.value.inputText.isEmpty() && shown().none { it.tag == "hardware-candidate-window" } }

        // A digit picks its candidate of the window.
        type("ni")
        until("candidates for ni") {
            service.candidateState.value.let { it.inputText == "ni" && word(2) == it.candidates.getOrNull(2) }
        }
        val third = word(2)!!
        assertTrue(press(KeyEvent.KEYCODE_3))
        until("the third candidate") { host.edit.text.toString() == second + third }

        // Ctrl + space switches to English letters, which then go to the editor as typed.
        assertTrue(press(KeyEvent.KEYCODE_SPACE, KeyEvent.META_CTRL_ON))
        until("ASCII mode") { service.uiState.value.isAsciiMode }
        assertFalse(press(KeyEvent.KEYCODE_N))
        press(KeyEvent.KEYCODE_SPACE, KeyEvent.META_CTRL_ON)
        until("native mode again") { !service.uiState.value.isAsciiMode }
        // The toolbar's language key does the same, its badge following.
        until("the Chinese badge") { shown().any { it.text == "\u4e2d" } }
        tapTag("hardware-toolbar-language")
        until("the English badge") { service.uiState.value.isAsciiMode && shown().any { it.text == "EN" } }
        tapTag("hardware-toolbar-language")
        until("native mode for the next test") { !service.uiState.value.isAsciiMode }
    }

    @Test
    fun theToolbarDraggedByHandStaysWhereItIsLetGo() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView("hardware-toolbar")
        fun toolbar() = semanticsNodes().last { it.tag == "hardware-toolbar" && (it.root as View).rootView === service.window.window!!.decorView }
        val before = toolbar().boundsInRoot
        drag(toolbar().root as View, (0..10).map { before.center.x - 12f * it to before.center.y - 30f * it })
        until({ toolbar().boundsInRoot }) { toolbar().boundsInRoot.top < before.top - 200f }
        // At first it sits on the bottom edge (its top at the whole room left above it); it is
        // kept where it was let go, as a fraction of that room.
        val prefs = SettingsPreferences.getPrefsPublic(service)
        assertEquals(toolbar().boundsInRoot.top, prefs.getFloat("hardware_toolbar_y", 1f) * before.top, 2f)
        assertTrue(prefs.getFloat("hardware_toolbar_x", 0.5f) < 0.5f)
    }

    @Test
    fun anAppListedForPassthroughGetsItsKeysUntouchedAndNoToolbar() {
        val host = ImeTestHost()
        val service = host.service
        SettingsPreferences.getPrefsPublic(service).edit()
            .putStringSet("hardware_keyboard_passthrough_apps", setOf("com.example.game")).commit()
        host.startInput()
        service.onStartInput(EditorInfo().apply { packageName = "com.example.game" }, true)
        assertFalse(service.onEvaluateInputViewShown())
        assertFalse(service.onKeyDown(KeyEvent.KEYCODE_N, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N)))
        service.onStartInput(EditorInfo().apply { packageName = "com.example.notes" }, true)
        assertTrue(service.onEvaluateInputViewShown())
    }
}
