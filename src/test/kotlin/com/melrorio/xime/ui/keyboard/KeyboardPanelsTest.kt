package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.XimeKeyboardContent
import com.melrorio.xime.viewmodel.KeyboardUiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The panels the service's keyboard switches to: the number and common-symbol panels, the edit pad and the OCR scanner. */
@RunWith(RobolectricTestRunner::class)
class KeyboardPanelsTest {
    private var host: ImeTestHost? = null

    /** The service stops as the system stops it, its clipboard listener with it. */
    @After
    fun stopService() {
        host?.service?.onDestroy()
    }

    private fun startHost(): ImeTestHost = ImeTestHost().also { host = it; it.startInput() }
    /**
     * Draws the service's keyboard content 300 x 300 dp with [callbacks]: the bar, then four rows
     * of keys 48 dp apart whose centres sit at 0.233, 0.393, 0.553 and 0.713 of the height.
     */
    private fun show(host: ImeTestHost, callbacks: KeyboardCallbacks = host.service.keyboardCallbacks): View {
        val keysPx = (240 * host.activity.resources.displayMetrics.density).toInt()
        host.activity.setContent {
            Box(Modifier.size(300.dp, 300.dp)) {
                val state = KeyboardUiState(currentSchemaId = "luna_pinyin", keyboardHeightDp = 240)
                XimeKeyboardContent(
                    host.service, state, host.service.uiState.value, false, 0, 1f, callbacks, {},
                    mutableStateOf(null), 0, 0, LocalDensity.current, LocalView.current, keysPx, 0 until 4,
                )()
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        return host.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
    }

    private fun tapAt(view: View, fx: Float, fy: Float) = tap(view, fx * view.width, fy * view.height)

    @Test
    fun ocrButtonOpensTheScannerInPlaceOfTheKeys() {
        val host = startHost()
        host.showInputView()
        // The toolbar's OCR button (quickAction 9) opens the full page 2.
        host.service.keyboardViewModel.openFullSettings(2)
        until({ host.service.keyboardViewModel.page.value }) { semanticsNodes().any { it.tag == "ocr-camera-panel" } }
    }

    @Test
    fun numberKeyOpensTheNumberPanelWhoseDigitsTypeAndWhoseModeKeyGoesBack() {
        val host = startHost()
        val model = host.service.keyboardViewModel
        val view = show(host)
        // "123" is the first key of the letter keyboard's bottom row.
        tapAt(view, 0.05f, 0.713f)
        until({ model.page.value }) { model.page.value == KeyboardPage.Panel(PanelType.NUMBER) }
        shadowOf(Looper.getMainLooper()).idle()
        // The pad: a symbol rail (0.8), three digit columns (3.4) and the action column (0.8) of 5;
        // 1-2-3 is the top row.
        tapAt(view, 0.273f, 0.233f)
        tapAt(view, 0.5f, 0.233f)
        until({ "${host.edit.text} ${model.page.value}" }) { host.edit.text.toString() == "12" }
        // The first mode slot of the bottom row goes back to the text keyboard.
        tapAt(view, 0.08f, 0.713f)
        until({ model.page.value }) { model.page.value == KeyboardPage.Main(MainType.FULL) }
    }

    @Test
    fun theCommonSymbolPanelTypesItsSymbolsAndItsKeysLeadOn() {
        val host = startHost()
        val model = host.service.keyboardViewModel
        val view = show(host)
        // The key string the letter keyboard's key action takes for it opens the panel.
        KeyboardKeyAction(model, host.service.keyboardCallbacks, KeyboardUiState(currentSchemaId = "luna_pinyin"))("mode_change_common_symbol")
        until({ model.page.value }) { model.page.value == KeyboardPage.Panel(PanelType.COMMON_SYMBOL) }
        shadowOf(Looper.getMainLooper()).idle()
        // Four rows: digits, five symbols, the symbol-board key and four symbols, then mode (1.2),
        // 123 (1.2) and space (1.25). Outside ASCII mode the symbols are full-width.
        tapAt(view, 0.1f, 0.393f)
        tapAt(view, 0.1f, 0.233f)
        until({ host.edit.text }) { host.edit.text.toString() == "\uFF0C1" }
        tapAt(view, 0.493f, 0.713f)
        until({ model.page.value }) { model.page.value == KeyboardPage.Panel(PanelType.NUMBER) }
    }

    @Test
    fun editPadKeysAreEditingActions() {
        val host = startHost()
        val actions = mutableListOf<String>()
        val callbacks = KeyboardCallbacks(
            onKeyPress = { key, shifted -> host.service.keyRouter.routeKeyPress(key, shifted) },
            onToolbarEditingAction = { actions += it },
        )
        val model = host.service.keyboardViewModel
        val view = show(host, callbacks)
        model.showOverlay(OverlayRoute.Edit)
        shadowOf(Looper.getMainLooper()).idle()
        // Five columns: home up end cut undo / left select right copy redo / ... paste delete.
        tapAt(view, 0.7f, 0.233f)
        tapAt(view, 0.9f, 0.393f)
        tapAt(view, 0.5f, 0.393f)
        assertEquals(listOf("cut", "redo", "right"), actions)
    }

    @Test
    fun emojiPanelTypesATappedEmojiAndItsBackKeyLeaves() {
        val host = startHost()
        val model = host.service.keyboardViewModel
        val view = show(host)
        model.showOverlay(OverlayRoute.Emoji)
        shadowOf(Looper.getMainLooper()).idle()
        // Under the 40 dp tab row, the first category's grid: six 50 dp columns of 44 dp rows.
        tapAt(view, 0.083f, 0.36f)
        until({ host.edit.text }) { host.edit.text.toString() == "\uD83D\uDE00" }
        tapAt(view, 0.1f, 0.72f)
        until({ model.page.value }) { model.page.value !is KeyboardPage.Overlay }
    }

    @Test
    fun swipingUpOnTheNumberPadsDotTypesAColonAndATapTypesTheDot() {
        val host = startHost()
        val model = host.service.keyboardViewModel
        val view = show(host)
        model.enterPanel(PanelType.NUMBER)
        shadowOf(Looper.getMainLooper()).idle()
        // The dot sits after the two mode slots (0.8 each) and zero (1.8) of the bottom row's 5.
        val x = 0.76f * view.width
        val y = 0.713f * view.height
        val up = 30 * view.resources.displayMetrics.density
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y - up / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x, y - up, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y - up, 0))
        shadowOf(Looper.getMainLooper()).idle()
        tap(view, x, y)
        until({ host.edit.text }) { host.edit.text.toString() == ":." }
    }
}
