package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The nine-key pinyin pad the service's own input view draws for the T9 schema, typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class T9KeyboardTest {
    @Test
    fun digitsTappedOnTheDrawnPadAndTheCandidateCommitNihao() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("t9_pinyin")
            until({ service.keyboardViewModel.keyboardState.value }) {
                service.uiState.value.currentSchemaId == "t9_pinyin" && semanticsNodes().any { it.tag == "t9-key-6" }
            }
            for (digit in "64426") tapTag("t9-key-$digit")
            until({ service.candidateState.value }) {
                // Read once all five digits are in: a shorter input may offer 你好 at another index.
                val index = service.candidateState.value.candidates.indexOf("\u4f60\u597d")
                service.candidateState.value.inputText == "64426" && index >= 0 && semanticsNodes().any { it.tag == "candidate:$index" }
            }
            tapTag("candidate:" + service.candidateState.value.candidates.indexOf("\u4f60\u597d"))
            until({ host.edit.text }) { host.edit.text.isNotEmpty() }
            assertEquals("\u4f60\u597d", host.edit.text.toString())
        } finally {
            // The engine is the process's: the next test starts on the default schema.
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }

    @Test
    fun theToolbarsFlickSwitchTurnsOnLetterFlicksOnThePad() {
        val host = ImeTestHost()
        val service = host.service
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("t9_flick"), emptyList()))
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("t9_pinyin")
            until({ service.uiState.value.currentSchemaId }) { semanticsNodes().any { it.tag == "t9-key-2" } }
            tapTag("toolbar:t9_flick")
            until("the switch stored") { SettingsPreferences.getPrefsPublic(service).getBoolean("t9_flick_letters", false) }
            // A flick to the left on ABC types its first letter.
            dragTag("t9-key-2", -60f, 0f)
            until({ service.candidateState.value }) { service.candidateState.value.inputText.startsWith("a") }
        } finally {
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }

    @Test
    fun aHeldKeyOffersItsLettersAndTheOneSlidToIsTyped() {
        val host = ImeTestHost()
        val service = host.service
        SettingsPreferences.getPrefsPublic(service).edit().putBoolean("letter_long_press_menu", true).commit()
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("t9_pinyin")
            until({ service.uiState.value.currentSchemaId }) { semanticsNodes().any { it.tag == "t9-key-2" } }
            val node = semanticsNodes().last { it.tag == "t9-key-2" }
            val view = node.root as View
            val (x, y) = node.boundsInRoot.center.let { it.x to it.y }
            val down = SystemClock.uptimeMillis()
            fun send(action: Int, atX: Float) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, atX, y, 0))
                shadowOf(Looper.getMainLooper()).idle()
            }
            send(MotionEvent.ACTION_DOWN, x)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
            // The menu reads A B C 2 a b c, opened on the digit; one cell (32 dp) right is "a".
            until("the menu") { semanticsNodes().any { it.tag == "long-press-item:B" } }
            val cell = 32 * host.activity.resources.displayMetrics.density
            for (step in 1..4) send(MotionEvent.ACTION_MOVE, x + cell * step / 4)
            send(MotionEvent.ACTION_UP, x + cell)
            until({ service.candidateState.value }) { service.candidateState.value.inputText.startsWith("a") }
        } finally {
            SettingsPreferences.getPrefsPublic(service).edit().remove("letter_long_press_menu").commit()
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }

    @Test
    fun swipesOnTheZeroKeyMoveTheHighlightAlongTheCandidates() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("t9_pinyin")
            until({ service.uiState.value.currentSchemaId }) { semanticsNodes().any { it.tag == "t9-key-6" } }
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
        } finally {
            service.candidateFocus.value = null
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }
}
