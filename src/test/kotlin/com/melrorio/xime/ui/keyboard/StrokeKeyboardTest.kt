package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.strokeLetters
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The stroke pad the service's own input view draws for Rime's stroke schema, typed into with taps. */
@RunWith(RobolectricTestRunner::class)
class StrokeKeyboardTest {
    @Test
    fun strokesTappedOnTheDrawnPadAndTheCandidateCommitMu() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("stroke")
            until({ service.keyboardViewModel.keyboardState.value }) {
                service.uiState.value.currentSchemaId == "stroke" && semanticsNodes().any { it.tag == "stroke-key:h" }
            }
            // 木: 横 竖 撇 点.
            for (stroke in "hspn") tapTag("stroke-key:$stroke")
            // Read once all four strokes are in: "hsp" already offers 木 among its completions.
            until({ service.candidateState.value }) {
                strokeLetters(service.candidateState.value.inputText) == "hspn" &&
                    service.candidateState.value.candidates.contains("\u6728")
            }
            until({ service.candidateState.value }) {
                val index = service.candidateState.value.candidates.indexOf("\u6728")
                index >= 0 && semanticsNodes().any { it.tag == "candidate:$index" }
            }
            tapTag("candidate:" + service.candidateState.value.candidates.indexOf("\u6728"))
            until({ host.edit.text }) { host.edit.text.isNotEmpty() }
            assertEquals("\u6728", host.edit.text.toString())
        } finally {
            // The engine is the process's: the next test starts on the default schema.
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }
}
