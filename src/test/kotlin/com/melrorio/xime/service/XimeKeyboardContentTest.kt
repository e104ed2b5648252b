package com.melrorio.xime.service

import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service's own input view, shown in its window as the system shows it, typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class XimeKeyboardContentTest {
    @Test
    fun tapsOnTheInputViewsDrawnKeysCommitNihao() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        // The engine is shared by the process: the mode key leaves ASCII mode if a test left it on.
        if (service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
        until { !service.uiState.value.isAsciiMode }
        for (key in "nihao") tapTag("letter-key:$key")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "nihao" }
        // Space picks the first candidate.
        tapTag("key:space")
        until { service.candidateState.value.inputText.isEmpty() }
        assertEquals(service.candidateState.value.toString(), "\u4f60\u597d", host.edit.text.toString())
    }
}
