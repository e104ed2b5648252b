/*
 * Checks quickAction, which maps a toolbar button id to a ToolbarAction. The tests cover which ids
 * give null under a given KeyboardUiState, the active flag, and what onClick and onLongClick do to
 * the view model's page or the callbacks. Most tests call quickAction directly against one view
 * model. The last drives a full ImeTestHost and checks the traditional button against the Rime
 * engine's option.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SchemaSwitch
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which toolbar buttons the keyboard offers, which show as on, and what a tap on them opens. */
@RunWith(RobolectricTestRunner::class)
class ToolbarQuickActionsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val model = KeyboardViewModel(context)
    /**
     * A two-state full_shape schema switch. With it in the state, the full_shape button is
     * expected to be offered and shown as active.
     */
    private val fullShape = SchemaSwitch("full_shape", listOf("half", "full"), listOf("半角", "全角"), emptyList(), null, 1)

    /**
     * Builds the action for id with every other input fixed. The view model is shared across calls
     * in a test, so a click made through one call shows in the page the next call sees.
     */
    private fun action(id: String, state: KeyboardUiState = KeyboardUiState(), callbacks: KeyboardCallbacks = KeyboardCallbacks()): ToolbarAction? =
        quickAction(
            state, context, false, false, KeyboardInputPreferences(), true, model.page.value, model,
            QuickToggleStates(false, false, false), callbacks, mutableStateOf(null), {}, id,
        )

    @Test
    fun buttonsThatDoNotApplyNowAreLeftOut() {
        // An unknown id gives null rather than throwing.
        assertNull(action("no_such_button"))
        // Voice needs speech input on; captions their plugin switched on.
        assertNull(action("voice"))
        assertTrue(action("voice", KeyboardUiState(isSttEnabled = true)) != null)
        assertNull(action("caption"))
        // Full width follows the schema's switch, and is never offered in ASCII mode.
        assertNull(action("full_shape"))
        assertTrue(action("full_shape", KeyboardUiState(schemaSwitches = listOf(fullShape)))!!.active)
        assertNull(action("full_shape", KeyboardUiState(schemaSwitches = listOf(fullShape), isAsciiMode = true)))
    }

    @Test
    fun aPanelsButtonOpensItShowsOnWhileOpenAndASecondTapClosesIt() {
        // A clipboard tap puts the clipboard overlay on the view model's page.
        action("clipboard")!!.onClick()
        assertTrue((model.page.value as KeyboardPage.Overlay).route is OverlayRoute.Clipboard)
        assertTrue(action("clipboard")!!.active)
        assertFalse(action("emoji")!!.active)
        // Opened from the clipboard, the emoji page goes back to it when closed.
        action("emoji")!!.onClick()
        assertEquals(OverlayRoute.Emoji, (model.page.value as KeyboardPage.Overlay).route)
        // A second tap on emoji closes it and returns to the clipboard overlay, not the main page.
        action("emoji")!!.onClick()
        assertTrue((model.page.value as KeyboardPage.Overlay).route is OverlayRoute.Clipboard)
        // Closing the clipboard leaves no overlay at all.
        action("clipboard")!!.onClick()
        assertTrue(model.page.value !is KeyboardPage.Overlay)
    }

    /** A builtin's long-press opens the settings at the search entry of its menu title; one without an entry has no help. */
    @Test
    fun aBuiltinsLongPressOpensItsSettingsEntry() {
        val shown = mutableListOf<String>()
        // onLongClick is nullable; !! asserts the traditional button has one, and the entry it
        // reports is chinese_input.
        action("traditional", callbacks = KeyboardCallbacks(onShowSettingsEntry = { shown += it }))!!.onLongClick!!()
        assertEquals(listOf("chinese_input"), shown)
        assertNull(action("emoji")!!.onLongClick)
    }

    @Test
    fun theTraditionalButtonTurnsTheKeyboardsChineseTraditionalAndBack() {
        // The toolbar list is written before the host is built, so the keyboard shows the
        // traditional button; commit writes it at once.
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit().putString("toolbar_buttons", "traditional").commit()
        val host = ImeTestHost(schema = null)
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        tapTag("toolbar:traditional")
        // The option is read from the engine, so the wait confirms the tap reached Rime.
        until("traditional output") { RimeEngine.instance.getOption("traditionalization") }
        host.typeWord("zhongguo")
        assertEquals("中國", host.edit.text.toString())
        tapTag("toolbar:traditional")
        until("simplified output") { !RimeEngine.instance.getOption("traditionalization") }
        host.typeWord("zhongguo")
        // The first word stays traditional, and the second follows the restored option and is
        // appended after it.
        assertEquals("中國中国", host.edit.text.toString())
    }
}
