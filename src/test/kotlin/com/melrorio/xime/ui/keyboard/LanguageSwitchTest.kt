/*
 * Drives the service's own input view through ImeTestHost: each test starts input, shows the view
 * and reaches the nine-key pad or a letter keyboard through the schema controller or the keyboard
 * callbacks, then taps semantics nodes or sends raw MotionEvents. Results are read from the
 * service's UI state, the process-wide Rime engine and the host's edit text, each polled with
 * until. The engine's schema and the Choreographer pause outlive a test, so tearDown puts both
 * back. The held-key tests pause frames before pressing and always end the gesture with an UP or a
 * CANCEL.
 */
package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** Switching language and schema on the service's own input view, and typing the letter languages. */
@RunWith(RobolectricTestRunner::class)
class LanguageSwitchTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and service.
     */
    private val host = ImeTestHost()
    private val service = host.service

    @After
    fun tearDown() {
        // The engine is the process's: the next test starts on the default schema.
        RimeEngine.instance.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        // Undoes the pause the held-key tests set, so later tests get frames as usual.
        ShadowChoreographer.setPaused(false)
    }

    /**
     * True when any node on screen carries exactly this tag; a partial match does not count.
     */
    private fun shows(tag: String) = semanticsNodes().any { it.tag == tag }

    /** The language key of the nine-key pad on the service's input view. */
    private fun nineKeyPadsLanguageKey(): SemanticsNode {
        // Input must be started and the view shown before the schema switch, so the pad is drawn
        // on a live input view.
        host.startInput()
        host.showInputView()
        service.schemaController.switchSchema("t9_pinyin")
        // Waits for a nine-key digit key to be drawn, which shows the pad has replaced the
        // previous keyboard.
        until({ service.uiState.value.currentSchemaId }) { shows("t9-key-6") }
        // Takes the last node whose content description holds the text; last throws if none
        // matches, failing the test.
        return semanticsNodes().last {
            it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("\u5207\u6362\u8bed\u8a00") == true
        }
    }

    @Test
    fun theLanguageKeyGoesOnToTheNextEnabledLanguageAndShowsItsKeyboard() {
        // Korean is enabled and ordered after Chinese, so one press from the pinyin pad lands on
        // Korean rather than English.
        LanguagePreferences.save(service, InputLanguage.KOREAN, true)
        SettingsPreferences.getPrefsPublic(service).edit().putString("language_order", "zh\nko\nen").commit()
        val languageKey = nineKeyPadsLanguageKey()
        // Taps the centre of the key's bounds, measured in the view it is drawn in.
        tap(languageKey.root as View, languageKey.boundsInRoot.center.x, languageKey.boundsInRoot.center.y)
        until({ service.uiState.value.currentSchemaId }) { shows("letter-key:\u314e") }
        assertEquals(InputLanguage.KOREAN, service.uiState.value.inputProfile.language)
    }

    @Test
    fun koreanJamoTappedOnItsKeyboardComposeSyllables() {
        host.startInput()
        host.showInputView()
        // The double-bang makes a missing callback fail here rather than pass silently.
        service.keyboardCallbacks.onSwitchSchema!!("letters_ko")
        until({ service.uiState.value.currentSchemaId }) { shows("letter-key:\u314e") }
        // ㅎㅏㄴ makes 한, then ㄱ (ㄴㄱ is no final) starts 글.
        for (jamo in "\u314e\u314f\u3134\u3131\u3161\u3139") tapTag("letter-key:$jamo")
        until({ host.edit.text }) { host.edit.text.toString() == "\ud55c\uae00" }
    }

    @Test
    fun aSchemaPickedFromTheToolbarsSchemaListIsTheEnginesSchema() {
        // The toolbar is given a layout holding only the schema action, before the input view is
        // shown, so its schema button is drawn.
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("schema"), emptyList()))
        host.startInput()
        host.showInputView()
        tapTag("toolbar:schema")
        until("the schema list") { shows("schema:t9_pinyin") }
        tapTag("schema:t9_pinyin")
        // The engine's schema is checked, not only the UI state, since the engine switches on its
        // own thread.
        until({ service.uiState.value.currentSchemaId }) { RimeEngine.instance.getCurrentSchema() == "t9_pinyin" }
        until("the list closed on the nine-key pad") { !shows("input-profile-panel") && shows("t9-key-6") }
    }

    @Test
    fun theLanguageKeyHeldOpensTheModeMenuAndTheModeSlidToIsSwitchedTo() {
        // Frames come as the clock moves, so the menu popup's frame loop can't hold the looper.
        ShadowChoreographer.setPaused(true)
        val key = nineKeyPadsLanguageKey()
        val view = key.root as View
        val start = key.boundsInRoot.center
        val down = SystemClock.uptimeMillis()
        // Every event shares the first down time but carries the current clock, and the looper is
        // idled after each so the keyboard handles it before the next.
        fun send(action: Int, x: Float, y: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(MotionEvent.ACTION_DOWN, start.x, start.y)
        // Records whether the UP was sent, so the finally block cancels only a gesture still in
        // progress.
        var lifted = false
        try {
            // Held, the key opens the menu of the input modes in a popup of its own; its first row is
            // the pinyin schema.
            until("the language menu") { shows("language-schema:luna_pinyin") }
            val row = semanticsNodes().last { it.tag == "language-schema:luna_pinyin" }.boundsInRoot.center
            // Five moves step linearly from the key to the row: at i = 5 the point is the row's
            // centre itself.
            for (i in 1..5) send(MotionEvent.ACTION_MOVE, start.x + (row.x - start.x) * i / 5, start.y + (row.y - start.y) * i / 5)
            send(MotionEvent.ACTION_UP, row.x, row.y)
            lifted = true
        } finally {
            // A failed step leaves no finger down (and no menu open) for the next test.
            if (!lifted) send(MotionEvent.ACTION_CANCEL, start.x, start.y)
        }
        until({ RimeEngine.instance.getCurrentSchema() }) { RimeEngine.instance.getCurrentSchema() == "luna_pinyin" }
        until("the menu closed on the letter keys") { !shows("language-schema:luna_pinyin") && shows("letter-key:a") }
    }

    @Test
    fun underGlassTheLanguageMenuSitsOnAWindowBlur() {
        ShadowChoreographer.setPaused(true)
        SettingsPreferences.setFrostedGlass(service, true)
        val key = nineKeyPadsLanguageKey()
        val view = key.root as View
        val start = key.boundsInRoot.center
        val down = SystemClock.uptimeMillis()
        fun send(action: Int) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, start.x, start.y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(MotionEvent.ACTION_DOWN)
        try {
            until("the language menu") { shows("language-schema:luna_pinyin") }
            // The blur window: a window of its own that blurs what lies behind it.
            until("the blur window") {
                // Scans every window the process has added and looks for one that both sets
                // FLAG_BLUR_BEHIND and asks for a radius above zero.
                WindowManagerGlobal.getInstance().windowViews.any {
                    val params = it.layoutParams as? WindowManager.LayoutParams
                    params != null && params.flags and WindowManager.LayoutParams.FLAG_BLUR_BEHIND != 0 && params.blurBehindRadius > 0
                }
            }
        } finally {
            // No UP is ever sent here, so the gesture is always cancelled, closing the menu for
            // the next test.
            send(MotionEvent.ACTION_CANCEL)
        }
    }
}
