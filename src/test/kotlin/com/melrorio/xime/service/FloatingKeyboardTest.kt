package com.melrorio.xime.service

import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.view.View
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.floatingCardRect
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The floating keyboard (job 24) on the service's own input view, and the rule that places its card. */
@RunWith(RobolectricTestRunner::class)
class FloatingKeyboardTest {
    @Test
    fun theToolbarsFloatingButtonFloatsTheKeyboardWhoseMoveAndResizeAreKeptForTheNextService() {
        val host = ImeTestHost()
        val service = host.service
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("floating"), emptyList()))
        host.startInput()
        host.showInputView()
        tapTag("toolbar:floating")
        fun card() = semanticsNodes().lastOrNull { it.tag == "floating-keyboard" }?.boundsInRoot
        until("the floating card") { card() != null }
        assertTrue(SettingsPreferences.isFloatingMode(service, false))
        val before = card()!!
        val window = semanticsNodes().last { it.tag == "floating-keyboard" }.root as View
        val density = service.resources.displayMetrics.density
        val prefs = SettingsPreferences.getPrefsPublic(service)

        // The footer moves the card up; where it is left is stored, and shown from what is stored.
        dragTag("floating-drag-bar", -10f, -200f)
        until({ service.uiState.value }) { prefs.contains("floating_offset_y") }
        val moved = card()!!
        assertTrue("$before -> $moved", moved.top < before.top - 50f && moved.left < before.left)
        assertEquals(window.height - prefs.getFloat("floating_offset_y", 0f) * density, moved.bottom, 1f)
        assertEquals((window.width - moved.width) / 2 + prefs.getFloat("floating_offset_x", 0f) * density, moved.left, 1f)

        // The corner makes it narrower and taller, the left and bottom edges staying; the size is stored.
        dragTag("floating-resize-handle", -80f, -60f)
        until({ service.uiState.value }) { prefs.getInt("floating_width_dp", 0) > 0 }
        until("the resized card") { card()!!.width < moved.width }
        val resized = card()!!
        assertTrue("$moved -> $resized", resized.width < moved.width && resized.height > moved.height)
        assertEquals(moved.left, resized.left, 1f)
        assertEquals(moved.bottom, resized.bottom, 1f)
        assertEquals(prefs.getInt("floating_width_dp", 0) * density, resized.width, 1f)

        // The app beside the card takes its touches and keeps its size.
        val insets = InputMethodService.Insets()
        service.onComputeInsets(insets)
        val at = IntArray(2).also { service.keyboardContainer!!.getLocationInWindow(it) }
        assertEquals(InputMethodService.Insets.TOUCHABLE_INSETS_REGION, insets.touchableInsets)
        assertEquals(Rect(resized.left.roundToInt() + at[0], resized.top.roundToInt() + at[1],
            resized.right.roundToInt() + at[0], resized.bottom.roundToInt() + at[1]), insets.touchableRegion.bounds)

        val next = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        val state = service.uiState.value
        assertEquals(listOf(true, state.floatingOffsetX, state.floatingOffsetY, state.floatingWidthDp, state.floatingHeightDp),
            next.uiState.value.let { listOf(it.isFloatingMode, it.floatingOffsetX, it.floatingOffsetY, it.floatingWidthDp, it.floatingHeightDp) })
    }

    @Test
    fun theCardStaysInsideTheWindowAndAboveItsLowestPlace() {
        // Offsets past the window's edges hold the card at them, the bottom no lower than its least lift.
        val far = floatingCardRect(1000f, 2000f, 800f, 600f, 500f, 5000f, 40f)
        assertEquals(listOf(200f, 0f, 1000f, 600f), listOf(far.left, far.top, far.right, far.bottom))
        val low = floatingCardRect(1000f, 2000f, 800f, 600f, -500f, -10f, 40f)
        assertEquals(listOf(0f, 1360f, 800f, 1960f), listOf(low.left, low.top, low.right, low.bottom))
        // A card wider than the window stays centred on it.
        val wide = floatingCardRect(1000f, 2000f, 1200f, 600f, 300f, 100f, 0f)
        assertEquals(listOf(-100f, 1300f), listOf(wide.left, wide.top))
    }
}
