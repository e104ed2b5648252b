package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.QwertySwipeSymbols
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.viewmodel.ShiftMode
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The key gestures of the letter keyboard the service's own input view draws. */
@RunWith(RobolectricTestRunner::class)
class KeyGesturesTest {
    private val hosts = mutableListOf<ImeTestHost>()

    @After
    fun stopServices() = hosts.forEach { it.service.onDestroy() }

    private fun shown(): ImeTestHost {
        val host = ImeTestHost().also { hosts += it }
        host.startInput()
        host.showInputView()
        until("the letter keys") { semanticsNodes().any { it.tag == "key:space" } }
        return host
    }

    @Test
    fun aSwipeLeftAlongSpaceMovesTheCursorBack() {
        val host = shown()
        // The field's window has the focus, as the app's does under a keyboard: the arrow keys the
        // cursor steps send reach its focused field.
        host.edit.viewRootImpl.windowFocusChanged(true)
        host.edit.requestFocus()
        host.edit.setText("hello world")
        host.edit.setSelection(11)
        val density = host.activity.resources.displayMetrics.density
        // About four cursor steps (10 dp each by default) past the touch slop.
        dragTag("key:space", -60 * density, 0f, 12)
        until({ host.edit.selectionStart }) { host.edit.selectionStart < 11 }
        assertEquals("hello world", host.edit.text.toString())
    }

    @Test
    fun spaceHeldWithTheRepeatHoldTypesSpacesUntilLetGo() {
        val host = ImeTestHost()
        // As the settings page's space-hold card keeps 连续空格 (withSpaceHold: the cursor gesture off space).
        SettingsPreferences.getPrefsPublic(host.activity).edit().putString("space_hold_action", "REPEAT")
            .putString("cursor_gesture_mode", "NONE").commit()
        try {
            host.startInput()
            host.showInputView()
            until("the letter keys") { semanticsNodes().any { it.tag == "key:space" } }
            holdTag("key:space", 800)
            until({ host.edit.text }) { host.edit.text.length > 1 }
            assertTrue(host.edit.text.isBlank())
            // Let go, no more follow.
            val typed = host.edit.text.length
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            assertEquals(typed, host.edit.text.length)
        } finally {
            SettingsPreferences.getPrefsPublic(host.activity).edit().remove("space_hold_action").remove("cursor_gesture_mode").commit()
        }
    }

    @Test
    fun aDragFromDeleteAlongTheRowDeletesByDistance() {
        val host = shown()
        host.edit.setText("hello world")
        host.edit.setSelection(11)
        val density = host.activity.resources.displayMetrics.density
        dragTag("key:delete", -60 * density, 0f, 12)
        until({ host.edit.text }) { host.edit.text.length in 1..9 }
        assertTrue("hello world".startsWith(host.edit.text.toString()))
        assertEquals(false, host.service.deleteDragActive.value)
    }

    @Test
    fun aLetterStillHeldWhenTheNextIsTappedIsTypedFirst() {
        val host = shown()
        // English letters go into the field as typed (the engine keeps the mode for later tests:
        // it is put back below).
        tapTag("key:mode_switch")
        until("ASCII mode") { host.service.uiState.value.isAsciiMode }
        try {
            val a = semanticsNodes().last { it.tag == "letter-key:a" }
            val b = semanticsNodes().last { it.tag == "letter-key:b" }
            val view = a.root as View
            val down = SystemClock.uptimeMillis()
            // Two fingers on one window: 0 on "a", 1 on "b"; b goes down and up while a stays down.
            val at = listOf(a.boundsInRoot.center, b.boundsInRoot.center)
            fun send(action: Int, fingers: Int) {
                val props = Array(fingers) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
                val coords = Array(fingers) { MotionEvent.PointerCoords().apply { x = at[it].x; y = at[it].y; pressure = 1f; size = 1f } }
                view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
                shadowOf(Looper.getMainLooper()).idle()
            }
            val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
            send(MotionEvent.ACTION_DOWN, 1)
            send(MotionEvent.ACTION_POINTER_DOWN or second, 2)
            send(MotionEvent.ACTION_POINTER_UP or second, 2)
            send(MotionEvent.ACTION_UP, 1)
            until({ host.edit.text }) { host.edit.text.toString() == "ab" }
        } finally {
            tapTag("key:mode_switch")
            until("native mode") { !host.service.uiState.value.isAsciiMode }
        }
    }

    @Test
    fun aSwipeUpOnALetterTypesTheTextTheUserSetOnIt() {
        val host = ImeTestHost().also { hosts += it }
        // As the symbol page saves a letter swipe: a.up types "@".
        QwertySwipeSymbols.save(host.activity, false, emptyMap(), mapOf("a.up" to "text:@"), CornerVariant.UP_ONLY)
        host.startInput()
        host.showInputView()
        // The swipe is set for Chinese letters: the engine may still be in English from an earlier test.
        if (host.service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
        until("native mode") { !host.service.uiState.value.isAsciiMode }
        val density = host.activity.resources.displayMetrics.density
        dragTag("letter-key:a", 0f, -40 * density, 6)
        until({ host.edit.text }) { host.edit.text.toString() == "@" }
    }

    @Test
    fun aLetterHeldDownShowsItsPressBubbleAboveTheKey() {
        val host = ImeTestHost().also { hosts += it }
        // As the settings' press-bubble switch stores it (the performance profile may have turned it off here).
        SettingsPreferences.getPrefsPublic(host.activity).edit().putBoolean("show_press_bubble_v2", true).commit()
        host.startInput()
        host.showInputView()
        until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:a" } }
        val a = semanticsNodes().last { it.tag == "letter-key:a" }
        val view = a.root as View
        val (x, y) = a.boundsInRoot.center.let { it.x to it.y }
        // Its text one key height above the key (not the composed "a" the bar shows further up once typed).
        fun bubble() = semanticsNodes().any { it.text == "a" && it.boundsInRoot.center.y in a.boundsInRoot.top - a.boundsInRoot.height..a.boundsInRoot.top }
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        until("the bubble over a") { bubble() }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        until("the bubble gone") { !bubble() }
    }

    @Test
    fun shiftTappedTwiceLocksCapitals() {
        val host = shown()
        val shift = host.service.keyboardViewModel.shiftMode
        tapTag("key:shift")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tapTag("key:shift")
        until({ shift.value }) { shift.value == ShiftMode.CAPS }
        tapTag("letter-key:a")
        tapTag("letter-key:b")
        until({ "${host.edit.text} ${shift.value}" }) { host.edit.text.toString() == "AB" && shift.value == ShiftMode.CAPS }
    }

    @Test
    fun theEditPadSelectsCopiesAndPastes() {
        val host = shown()
        host.edit.viewRootImpl.windowFocusChanged(true)
        host.edit.requestFocus()
        host.edit.setText("hello")
        host.edit.setSelection(5)
        host.service.keyboardViewModel.showOverlay(OverlayRoute.Edit)
        fun key(label: String) {
            val node = semanticsNodes().lastOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true }
                ?: throw AssertionError("no edit key $label")
            tap(node.root as View, node.boundsInRoot.center.x, node.boundsInRoot.center.y)
        }
        // In selection mode the arrows extend the selection. (This host lays text out with glyphs
        // of no width, so a step left reaches the start of the line.)
        key("选择")
        key("向左")
        until({ "${host.edit.selectionStart} ${host.edit.selectionEnd}" }) { host.edit.hasSelection() }
        val copied = host.edit.text.substring(minOf(host.edit.selectionStart, host.edit.selectionEnd), 5)
        key("复制")
        key("段尾")
        until({ host.edit.selectionStart }) { host.edit.selectionStart == 5 && host.edit.selectionEnd == 5 }
        key("粘贴")
        until({ host.edit.text }) { host.edit.text.toString() == "hello$copied" }
    }

    @Test
    fun aHeldLetterOffersItsCasesAndTonesAndTheOneSlidToIsTyped() {
        val host = ImeTestHost().also { hosts += it }
        // As the corner-symbol page's "swipe with bubble" choice stores it.
        SettingsPreferences.getPrefsPublic(host.activity).edit().putBoolean("letter_long_press_menu", true).commit()
        try {
            host.startInput()
            host.showInputView()
            until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:a" } }
            // The menu reads a A ā á ǎ à, opened on the letter; two cells (32 dp each) right is "ā".
            holdTag("letter-key:a", 800, dx = 64 * host.activity.resources.displayMetrics.density, steps = 4)
            until({ host.edit.text }) { host.edit.text.toString() == "ā" }
        } finally {
            SettingsPreferences.getPrefsPublic(host.activity).edit().remove("letter_long_press_menu").commit()
        }
    }
}
