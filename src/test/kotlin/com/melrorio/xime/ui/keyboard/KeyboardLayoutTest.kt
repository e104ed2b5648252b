package com.melrorio.xime.ui.keyboard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.until
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeyboardLayoutTest {
    private val pressed = mutableListOf<Pair<String, Boolean>>()
    private var committedBeforeModeChange = 0

    /** Shows the letter keyboard 300 x 240 dp, its keys handled as the main text keyboard does. */
    private fun showKeyboard(): Pair<View, KeyboardViewModel> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val model = KeyboardViewModel(activity)
        val callbacks = KeyboardCallbacks(
            onKeyPress = { key, shifted -> pressed += key to shifted },
            onCommitTypedBeforeModeChange = { committedBeforeModeChange++ },
        )
        val uiState = KeyboardUiState(currentSchemaId = "luna_pinyin")
        val onInput = KeyboardKeyAction(model, callbacks, uiState)
        activity.setContent {
            Box(Modifier.size(300.dp, 240.dp)) {
                KeyboardLayout({ onInput(it) }, model, callbacks, uiState, false)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        return content to model
    }

    /** Taps the point at fractions [fx], [fy] of the keyboard's 300 x 240 dp box. */
    private fun tapAt(view: View, fx: Float, fy: Float) {
        val density = view.resources.displayMetrics.density
        tap(view, fx * 300 * density, fy * 240 * density)
    }

    @Test
    fun tapsOnTheKeysTypePinyinIntoTheFieldThroughTheService() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        val uiState = KeyboardUiState(currentSchemaId = "luna_pinyin")
        val onInput = KeyboardKeyAction(service.keyboardViewModel, service.keyboardCallbacks, uiState)
        host.activity.setContent {
            Box(Modifier.size(300.dp, 240.dp)) {
                KeyboardLayout({ onInput(it) }, service.keyboardViewModel, service.keyboardCallbacks, uiState, false)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val view = host.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // The engine is shared by the process: the mode key leaves ASCII mode if a test left it on.
        if (service.uiState.value.isAsciiMode) tapAt(view, 0.18f, 0.875f)
        until { !service.uiState.value.isAsciiMode }
        // n (third row), i, h, a, o: each key's centre as a fraction of the width.
        tapAt(view, 0.7f, 0.625f)
        tapAt(view, 0.75f, 0.125f)
        tapAt(view, 0.6f, 0.375f)
        tapAt(view, 0.1f, 0.375f)
        tapAt(view, 0.85f, 0.125f)
        until({ service.candidateState.value to service.uiState.value.isAsciiMode }) {
            service.candidateState.value.inputText == "nihao"
        }
        // Space picks the first candidate.
        tapAt(view, 0.5f, 0.875f)
        until { service.candidateState.value.inputText.isEmpty() }
        assertEquals(service.candidateState.value.toString(), "\u4f60\u597d", host.edit.text.toString())
    }

    @Test
    fun shiftCapitalisesOneLetterThenTurnsOff() {
        val (view, model) = showKeyboard()
        // Third row: shift is the first key, 1.5 of 11 key widths.
        tapAt(view, 0.05f, 0.625f)
        tapAt(view, 0.05f, 0.125f)
        tapAt(view, 0.05f, 0.125f)
        assertEquals(listOf("Q" to true, "q" to false), pressed)
        assertEquals(com.melrorio.xime.viewmodel.ShiftMode.OFF, model.shiftMode.value)
    }

    @Test
    fun numberKeyCommitsTypedTextThenOpensTheNumberPanel() {
        val (view, model) = showKeyboard()
        // Bottom row: "123" is the first key, 1.3 of 10 key widths.
        tapAt(view, 0.05f, 0.875f)
        assertEquals(1, committedBeforeModeChange)
        assertEquals(KeyboardPage.Panel(PanelType.NUMBER), model.page.value)
        assertEquals(emptyList<Pair<String, Boolean>>(), pressed)
    }
}
