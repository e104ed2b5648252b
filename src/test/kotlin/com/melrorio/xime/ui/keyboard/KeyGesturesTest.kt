package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The key gestures of the letter keyboard the service's own input view draws. */
@RunWith(RobolectricTestRunner::class)
class KeyGesturesTest {
    private fun shown(): ImeTestHost {
        val host = ImeTestHost()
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
}
