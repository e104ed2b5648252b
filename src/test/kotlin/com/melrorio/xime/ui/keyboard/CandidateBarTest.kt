package com.melrorio.xime.ui.keyboard

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CandidateBarTest {
    @Test
    fun theBarShowsTheEnginesCandidatesAndATapCommitsOneThroughTheService() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.activity.setContent {
            val candidates = service.candidateState.value
            val state = if (candidates.candidates.isEmpty()) CandidateBarState.Idle
            else CandidateBarState.ChineseCandidates(candidates.inputText, candidates.candidates)
            Box(Modifier.height(48.dp)) {
                CandidateBar(
                    state, KeyboardPage.Main(MainType.FULL), false,
                    CandidateBarVisuals(Color.White, Color.Black, Color.Gray, Color.Blue, Color.Blue),
                    CandidateBarCallbacks(onCandidateSelect = service.keyboardCallbacks.onCandidateSelect),
                    emptyList(),
                )
            }
        }
        // The engine is shared by the process: leave ASCII mode if an earlier test left it on.
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until { !service.uiState.value.isAsciiMode }
        for (key in listOf("n", "i", "h", "a", "o")) service.keyboardCallbacks.onKeyPress(key, false)
        until({ service.candidateState.value to texts() }) {
            "\u4f60\u597d" in service.candidateState.value.candidates && texts().contains("\u4f60\u597d")
        }
        click(semanticsNodes().last { it.text == "\u4f60\u597d" })
        until { host.edit.text.toString() == "\u4f60\u597d" }
        until { service.candidateState.value.inputText.isEmpty() }
        assertEquals(emptyList<String>(), semanticsNodes().mapNotNull { it.tag }.filter { it.startsWith("candidate:") })
    }

    // Frames come as the clock moves (the choreographer may have been left paused).
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun texts() = semanticsNodes().mapNotNull { it.text }

    /** Taps [node], or the nearest node above it that takes taps. */
    private fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }
}
