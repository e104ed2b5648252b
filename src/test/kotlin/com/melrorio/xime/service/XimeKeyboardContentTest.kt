package com.melrorio.xime.service

import android.os.Looper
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
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tap
import com.melrorio.xime.rime.until
import com.melrorio.xime.viewmodel.KeyboardUiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The service's keyboard content (candidate bar over the keys) typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class XimeKeyboardContentTest {
    /** Taps at fractions [fx], [fy] of the drawn keyboard's width and height. */
    private fun tapAt(view: View, fx: Float, fy: Float) = tap(view, fx * view.width, fy * view.height)

    @Test
    fun tapsOnTheDrawnKeyboardCommitNihao() {
        val host = ImeTestHost()
        val service = host.service
        val activity = host.activity
        host.startInput()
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
        if (service.uiState.value.isAsciiMode) tapAt(view, 0.16f, 0.713f)
        until { !service.uiState.value.isAsciiMode }
        // n (third row), i, h, a, o: each key's centre as a fraction of the view.
        tapAt(view, 0.7f, 0.553f)
        tapAt(view, 0.75f, 0.233f)
        tapAt(view, 0.6f, 0.393f)
        tapAt(view, 0.1f, 0.393f)
        tapAt(view, 0.85f, 0.233f)
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "nihao" }
        // Space picks the first candidate.
        tapAt(view, 0.53f, 0.713f)
        until { service.candidateState.value.inputText.isEmpty() }
        assertEquals(service.candidateState.value.toString(), "\u4f60\u597d", host.edit.text.toString())
    }
}
