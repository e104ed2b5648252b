package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Glide typing on the letter keys of the service's own input view: a finger drawn through a word's keys. */
@RunWith(RobolectricTestRunner::class)
class GlideTypingTest {
    /**
     * One finger put down on the first of the keys tagged [tags], drawn through the others in 8 steps each,
     * held there while [held] runs on the keyboard's view, and lifted.
     */
    private fun glide(tags: List<String>, held: (View) -> Unit = {}) {
        val keys = tags.map { tag -> semanticsNodes().last { it.tag == tag } }
        val view = keys[0].root as View
        val points = keys.map { it.boundsInRoot.center }
        val down = SystemClock.uptimeMillis()
        var time = down
        fun send(action: Int, x: Float, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(MotionEvent.ACTION_DOWN, points[0].x, points[0].y)
        for ((from, to) in points.zipWithNext()) {
            for (step in 1..8) {
                time += 8
                val f = step / 8f
                send(MotionEvent.ACTION_MOVE, from.x + (to.x - from.x) * f, from.y + (to.y - from.y) * f)
            }
        }
        held(view)
        time += 8
        send(MotionEvent.ACTION_UP, points.last().x, points.last().y)
    }

    /** Whether [text] is drawn on the keyboard's own [view]. */
    private fun drawn(view: View, text: String) = semanticsNodes().any { it.root === view && it.text == text }

    /** The keyboard shown with glide typing (English and Chinese) turned on, in native mode. */
    private fun chineseGlideHost(): ImeTestHost {
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        // Turned on while the keyboard shows, as its toolbar button does.
        SettingsPreferences.getPrefsPublic(host.activity).edit()
            .putBoolean("glide_typing_v2", true).putBoolean("glide_typing_chinese", true).commit()
        if (host.service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
        until("native mode") { !host.service.uiState.value.isAsciiMode }
        return host
    }

    @Test
    fun aGlideThroughAWordsLettersCommitsItInEnglishAndTypesItsPinyinInChinese() {
        val host = chineseGlideHost()
        val service = host.service
        // Chinese: the syllables read from the path are typed, the engine gives their words.
        // While the finger is down, the candidate bar previews the words of the syllables traced; nothing is typed yet.
        glide("nihao".map { "letter-key:$it" }) { view ->
            until({ service.glideRimePreview.value }) { drawn(view, "\u4f60\u597d") }
            assertEquals("", service.candidateState.value.inputText)
        }
        until({ service.candidateState.value }) { "\u4f60\u597d" in service.candidateState.value.candidates }
        assertEquals(null, service.glideRimePreview.value)
        tapTag("key:space")
        until({ host.edit.text }) { host.edit.text.toString() == "\u4f60\u597d" }
        // English (ASCII mode): the word is committed, a space before it.
        tapTag("key:mode_switch")
        until("ASCII mode") { service.uiState.value.isAsciiMode }
        glide("the".map { "letter-key:$it" }) { view -> until({ service.glideEnglishPreview.value }) { drawn(view, "the") } }
        until({ host.edit.text }) { host.edit.text.length > 2 }
        assertEquals(null, service.glideEnglishPreview.value)
        assertEquals("\u4f60\u597d the", host.edit.text.toString())
    }

    @Test
    fun deleteAfterAChineseGlideTakesItsSyllablesBackWhole() {
        val host = chineseGlideHost()
        val service = host.service
        glide("nihao".map { "letter-key:$it" })
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "nihao" }
        service.keyboardCallbacks.onKeyPress("delete", false)
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "ni" }
        service.keyboardCallbacks.onKeyPress("delete", false)
        until({ service.candidateState.value }) { service.candidateState.value.inputText.isEmpty() && !service.candidateState.value.isComposing }
        assertEquals("", host.edit.text.toString())
    }

    @Test
    fun aGlideAcrossTheNineKeyPadTypesTheDigitsItCrosses() {
        val host = ImeTestHost()
        val service = host.service
        SettingsPreferences.getPrefsPublic(host.activity).edit().putBoolean("t9_glide_typing", true).commit()
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("t9_pinyin")
            until({ service.keyboardViewModel.keyboardState.value }) {
                service.uiState.value.currentSchemaId == "t9_pinyin" && semanticsNodes().any { it.tag == "t9-key-6" }
            }
            // 9 (wxyz) up to 6 (mno): "wo".
            glide(listOf("t9-key-9", "t9-key-6"))
            // 我 is offered for 9 alone too: wait for both digits.
            until({ service.candidateState.value }) { service.candidateState.value.inputText == "96" }
            assertTrue("\u6211" in service.candidateState.value.candidates)
        } finally {
            // The engine is the process's: the next test starts on the default schema.
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }
}
