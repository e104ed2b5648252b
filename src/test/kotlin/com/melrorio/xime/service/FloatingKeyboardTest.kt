/*
 * Checks the floating keyboard on the service's own input view. Floating mode is entered through
 * the toolbar button, the docked keyboard's undock handle, or setFloatingMode. The card is then
 * dragged by its footer, resized by its corner, and locked by holding the footer. Its bounds are
 * compared with the dp offsets and sizes stored in SettingsPreferences, with the touchable region
 * from onComputeInsets, and with what a newly created service reads back. The last test calls
 * floatingCardRect directly, to check how the card is kept inside the window.
 */
package com.melrorio.xime.service

import android.graphics.Rect
import android.inputmethodservice.InputMethodService
import android.view.View
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.floatingCardRect
import kotlin.math.roundToInt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The floating keyboard (job 24) on the service's own input view, and the rule that places its card. */
@RunWith(RobolectricTestRunner::class)
class FloatingKeyboardTest {
    @Test
    fun theToolbarsFloatingButtonFloatsTheKeyboardWhoseMoveAndResizeAreKeptForTheNextService() {
        val host = ImeTestHost()
        val service = host.service
        // The quick actions are set before input starts, so the toolbar shows a button tagged
        // toolbar:floating.
        service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("floating"), emptyList()))
        host.startInput()
        host.showInputView()
        tapTag("toolbar:floating")
        // The last node with the tag is taken, since windows from earlier tests can stay listed.
        fun card() = semanticsNodes().lastOrNull { it.tag == "floating-keyboard" }?.boundsInRoot
        until("the floating card") { card() != null }
        assertTrue(SettingsPreferences.isFloatingMode(service, false))
        val before = card()!!
        // The card's root view gives the window size that the stored offsets are measured against.
        val window = semanticsNodes().last { it.tag == "floating-keyboard" }.root as View
        // Stored offsets and sizes are in dp, so density turns them into the pixels of the bounds.
        val density = service.resources.displayMetrics.density
        val prefs = SettingsPreferences.getPrefsPublic(service)

        // The footer moves the card up; where it is left is stored, and shown from what is stored.
        dragTag("floating-drag-bar", -10f, -200f)
        // The wait ends once the vertical offset has been written, not merely changed.
        until({ service.uiState.value }) { prefs.contains("floating_offset_y") }
        val moved = card()!!
        assertTrue("$before -> $moved", moved.top < before.top - 50f && moved.left < before.left)
        // The offset is measured up from the window's bottom: with a 2000 px window, a 100 dp
        // offset and density 2, the card's bottom is at 1800 px.
        assertEquals(window.height - prefs.getFloat("floating_offset_y", 0f) * density, moved.bottom, 1f)
        // Horizontally the card is centred in the window and then shifted by the stored x offset
        // in dp.
        assertEquals((window.width - moved.width) / 2 + prefs.getFloat("floating_offset_x", 0f) * density, moved.left, 1f)

        // The corner makes it narrower and taller, the left and bottom edges staying; the size is stored.
        dragTag("floating-resize-handle", -80f, -60f)
        // Drag only 80 px left and 60 px up on the corner; the card must end narrower and taller.
        until({ service.uiState.value }) { prefs.getInt("floating_width_dp", 0) > 0 }
        until("the resized card") { card()!!.width < moved.width }
        val resized = card()!!
        assertTrue("$moved -> $resized", resized.width < moved.width && resized.height > moved.height)
        assertEquals(moved.left, resized.left, 1f)
        assertEquals(moved.bottom, resized.bottom, 1f)
        // The stored width in dp, times density, gives the drawn width.
        assertEquals(prefs.getInt("floating_width_dp", 0) * density, resized.width, 1f)

        // The app beside the card takes its touches and keeps its size.
        val insets = InputMethodService.Insets()
        // With the card floating, the service reports a touchable region instead of the whole
        // view, so touches outside the card go to the app.
        service.onComputeInsets(insets)
        // The card's bounds are relative to its root, so the container's position in the window is
        // added to compare them with the touchable region.
        val at = IntArray(2).also { service.keyboardContainer!!.getLocationInWindow(it) }
        assertEquals(InputMethodService.Insets.TOUCHABLE_INSETS_REGION, insets.touchableInsets)
        assertEquals(Rect(resized.left.roundToInt() + at[0], resized.top.roundToInt() + at[1],
            resized.right.roundToInt() + at[0], resized.bottom.roundToInt() + at[1]), insets.touchableRegion.bounds)

        // A newly created service reads the same stored settings, so it must come up floating with
        // the same offsets and size.
        val next = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        val state = service.uiState.value
        assertEquals(listOf(true, state.floatingOffsetX, state.floatingOffsetY, state.floatingWidthDp, state.floatingHeightDp),
            next.uiState.value.let { listOf(it.isFloatingMode, it.floatingOffsetX, it.floatingOffsetY, it.floatingWidthDp, it.floatingHeightDp) })
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    fun theDockedKeyboardsHandleFloatsItWhereItIsLetGoAndThePulledDownCardDocksAgain() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        fun shown(tag: String) = semanticsNodes().lastOrNull { it.tag == tag }
        until("the undock handle") { shown("undock-handle") != null }
        val density = service.resources.displayMetrics.density

        // A short pull leaves the keyboard docked; a long one floats it where it is let go, kept for the next start.
        dragTag("undock-handle", 0f, -20 * density)
        assertFalse(service.uiState.value.isFloatingMode)
        // 40 dp right and 150 dp up in 15 steps; the ranges below allow for the touch slop taken
        // off the finger's way.
        dragTag("undock-handle", 40 * density, -150 * density, steps = 15)
        until("the floating card") { shown("floating-keyboard") != null }
        val state = service.uiState.value
        // Where the keys were shown when let go: the finger's way less the touch slop.
        assertTrue("$state", state.isFloatingMode && state.floatingOffsetX in 30..40 && state.floatingOffsetY in 125..150)
        assertTrue(SettingsPreferences.isFloatingMode(service, false))
        // The stored offset and the state's offset must agree exactly.
        assertEquals(state.floatingOffsetY.toFloat(), SettingsPreferences.getFloatingOffsetY(0f, service, false), 0f)
        val window = shown("floating-keyboard")!!.root as View
        val card = shown("floating-keyboard")!!.boundsInRoot
        // Bottom is the window height less the y offset, and the centre is the window's middle
        // plus the x offset, both in pixels.
        assertEquals(window.height - state.floatingOffsetY * density, card.bottom, 1f)
        assertEquals(window.width / 2f + state.floatingOffsetX * density, card.center.x, 1f)

        // Dragged down by its footer to the window's bottom and pulled on, the card docks.
        dragTag("floating-drag-bar", 0f, window.height.toFloat(), steps = 30)
        until("docked") { !service.uiState.value.isFloatingMode && shown("undock-handle") != null }
        assertFalse(SettingsPreferences.isFloatingMode(service, false))
    }

    @Test
    fun aSecondsHoldOnTheFooterLocksTheCardsPlaceAndSizeUntilAShorterHoldUnlocksIt() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        // Floating mode is set before the view is shown, so the card, not the docked keyboard, is
        // drawn first.
        service.setFloatingMode(true)
        host.showInputView()
        fun shown(tag: String) = semanticsNodes().lastOrNull { it.tag == tag }
        until("the floating card") { shown("floating-resize-handle") != null }
        val prefs = SettingsPreferences.getPrefsPublic(service)

        // A 1100 ms hold locks the card, and a 600 ms hold unlocks it. While locked, a drag leaves
        // the bounds unchanged and the resize handle is gone.
        holdTag("floating-drag-bar", 1100)
        until("the lock") { shown("floating-lock") != null }
        assertTrue(prefs.getBoolean("floating_geometry_locked", false))
        val locked = shown("floating-keyboard")!!.boundsInRoot
        dragTag("floating-drag-bar", 0f, -200f)
        assertEquals(locked, shown("floating-keyboard")!!.boundsInRoot)
        assertTrue(shown("floating-resize-handle") == null)

        holdTag("floating-drag-bar", 600)
        until("unlocked") { shown("floating-lock") == null && shown("floating-resize-handle") != null }
        assertFalse(prefs.getBoolean("floating_geometry_locked", true))
        dragTag("floating-drag-bar", 0f, -200f)
        // Once unlocked, the same drag moves the card more than 50 px above where it was locked.
        until("the card moved") { shown("floating-keyboard")!!.boundsInRoot.top < locked.top - 50f }
    }

    @Test
    fun theCardStaysInsideTheWindowAndAboveItsLowestPlace() {
        // Offsets past the window's edges hold the card at them, the bottom no lower than its least lift.
        val far = floatingCardRect(1000f, 2000f, 800f, 600f, 500f, 5000f, 40f)
        assertEquals(listOf(200f, 0f, 1000f, 600f), listOf(far.left, far.top, far.right, far.bottom))
        // Offsets of -500 and -10 hold the card at the left edge and keep its bottom 40 above the
        // window's bottom: 2000 - 40 = 1960.
        val low = floatingCardRect(1000f, 2000f, 800f, 600f, -500f, -10f, 40f)
        assertEquals(listOf(0f, 1360f, 800f, 1960f), listOf(low.left, low.top, low.right, low.bottom))
        // A card wider than the window stays centred on it.
        val wide = floatingCardRect(1000f, 2000f, 1200f, 600f, 300f, 100f, 0f)
        assertEquals(listOf(-100f, 1300f), listOf(wide.left, wide.top))
    }
}
