package com.melrorio.xime.service

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.viewmodel.KeyboardUiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The service's keyboard content (candidate bar over the keys) typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class XimeKeyboardContentTest {
    private fun until(state: () -> Any? = { null }, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out at ${state()}")
    }

    /** Taps at fractions [fx], [fy] of the drawn keyboard's width and height. */
    private fun tap(view: View, fx: Float, fy: Float) {
        val x = fx * view.width
        val y = fy * view.height
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tapsOnTheDrawnKeyboardCommitNihao() {
        RimeTestData.prepare()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
            .putString("current_schema", "luna_pinyin").commit()
        val edit = EditText(activity)
        val service = Robolectric.buildService(XimeInputMethodService::class.java).create().get()
        val info = EditorInfo().apply { inputType = InputType.TYPE_CLASS_TEXT }
        (service.onCreateInputMethodInterface() as InputMethod).startInput(edit.onCreateInputConnection(info), info)
        until { service.inputReadiness.ticket() != null }
        val keysPx = (240 * activity.resources.displayMetrics.density).toInt()
        activity.setContent {
            Box(Modifier.size(300.dp, 300.dp)) {
                val state = KeyboardUiState(currentSchemaId = "luna_pinyin", keyboardHeightDp = 240)
                XimeKeyboardContent(
                    service, state, service.uiState.value, false, 0, 1f, service.keyboardCallbacks, {},
                    mutableStateOf(null), 0, 0, LocalDensity.current, LocalView.current, keysPx, 0 until 4,
                )()
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Drawn 300 x 300 dp: the bar on top, then four rows of keys about 48 dp apart from 45 dp.
        if (service.uiState.value.isAsciiMode) tap(view, 0.16f, 0.713f)
        until { !service.uiState.value.isAsciiMode }
        // n (third row), i, h, a, o: each key's centre as a fraction of the view.
        tap(view, 0.7f, 0.553f)
        tap(view, 0.75f, 0.233f)
        tap(view, 0.6f, 0.393f)
        tap(view, 0.1f, 0.393f)
        tap(view, 0.85f, 0.233f)
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "nihao" }
        // Space picks the first candidate.
        tap(view, 0.53f, 0.713f)
        until { service.candidateState.value.inputText.isEmpty() }
        assertEquals(service.candidateState.value.toString(), "\u4f60\u597d", edit.text.toString())
    }
}
