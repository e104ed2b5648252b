package com.melrorio.xime.ui.keyboard

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyboardLayoutTest {
    private val pressed = mutableListOf<Pair<String, Boolean>>()

    /** Shows the letter keyboard 400 x 240 dp, its keys handled as the main text keyboard does. */
    private fun showKeyboard(): Pair<View, KeyboardViewModel> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val model = KeyboardViewModel(activity)
        val callbacks = KeyboardCallbacks(onKeyPress = { key, shifted -> pressed += key to shifted })
        val uiState = KeyboardUiState(currentSchemaId = "luna_pinyin")
        val onInput = KeyboardKeyAction(model, callbacks, uiState)
        activity.setContent {
            Box(Modifier.size(400.dp, 240.dp)) {
                KeyboardLayout({ onInput(it) }, model, callbacks, uiState, false)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        return content to model
    }

    /** Taps the point at fractions [fx], [fy] of the keyboard's 400 x 240 dp box. */
    private fun tap(view: View, fx: Float, fy: Float) {
        val density = view.resources.displayMetrics.density
        val x = fx * 400 * density
        val y = fy * 240 * density
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tappedKeysReachOnKeyPress() {
        val (view, _) = showKeyboard()
        // First row, first of ten keys: q. Bottom row: space spans the middle.
        tap(view, 0.05f, 0.125f)
        tap(view, 0.5f, 0.875f)
        assertEquals(listOf("q" to false, "space" to false), pressed)
    }

    @Test
    fun shiftCapitalisesOneLetterThenTurnsOff() {
        val (view, model) = showKeyboard()
        // Third row: shift is the first key, 1.5 of 11 key widths.
        tap(view, 0.05f, 0.625f)
        tap(view, 0.05f, 0.125f)
        tap(view, 0.05f, 0.125f)
        assertEquals(listOf("Q" to true, "q" to false), pressed)
        assertEquals(com.melrorio.xime.viewmodel.ShiftMode.OFF, model.shiftMode.value)
    }
}
