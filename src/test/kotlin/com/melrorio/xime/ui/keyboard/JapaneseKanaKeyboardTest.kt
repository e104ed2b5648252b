package com.melrorio.xime.ui.keyboard

import android.view.View
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.drag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SettingsPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The kana pad the service's own input view draws for the Japanese kana schema: か tapped, then the
 * same key flicked left for き, types "kaki" into Rime, and the candidate かき lands in the field; the
 * 小゛゜ key changes the last kana of the composition.
 */
@RunWith(RobolectricTestRunner::class)
class JapaneseKanaKeyboardTest {
    @Test
    fun aTapAndALeftFlickOnTheKaKeyCommitKaki() = onKanaPad { host ->
        val service = host.service
        tapTag("kana-key:ka")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "ka" }
        val key = semanticsNodes().last { it.tag == "kana-key:ka" }
        val box = key.boundsInRoot
        drag(key.root as View, List(8) { (box.center.x - it * 12f) to box.center.y })
        until({ service.candidateState.value }) {
            val index = service.candidateState.value.candidates.indexOf("\u304b\u304d")
            service.candidateState.value.inputText == "kaki" && index >= 0 &&
                semanticsNodes().any { it.tag == "candidate:$index" }
        }
        tapTag("candidate:" + service.candidateState.value.candidates.indexOf("\u304b\u304d"))
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals("\u304b\u304d", host.edit.text.toString())
    }

    /** The 小゛゜ key turns the last kana typed voiced (か to が: ka to ga) or small (つ to っ: tsu to xtu). */
    @Test
    fun theModifierKeyVoicesOrShrinksTheLastKana() = onKanaPad { host ->
        val service = host.service
        tapTag("kana-key:ka")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "ka" }
        tapTag("kana-modifier")
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "ga" }
        val key = semanticsNodes().last { it.tag == "kana-key:ta" }
        val box = key.boundsInRoot
        drag(key.root as View, List(8) { box.center.x to (box.center.y - it * 12f) })
        until({ service.candidateState.value }) { service.candidateState.value.inputText == "gatsu" }
        tapTag("kana-modifier")
        until({ service.candidateState.value }) {
            val index = service.candidateState.value.candidates.indexOf("\u304c\u3063")
            service.candidateState.value.inputText == "gaxtu" && index >= 0 && semanticsNodes().any { it.tag == "candidate:$index" }
        }
        tapTag("candidate:" + service.candidateState.value.candidates.indexOf("\u304c\u3063"))
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals("\u304c\u3063", host.edit.text.toString())
    }

    /** The kana pad drawn for the japanese_kana schema on the service's own input view. */
    private fun onKanaPad(body: (ImeTestHost) -> Unit) {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("japanese_kana")
            until({ service.keyboardViewModel.keyboardState.value }) {
                service.uiState.value.currentSchemaId == "japanese_kana" && semanticsNodes().any { it.tag == "kana-key:ka" }
            }
            body(host)
        } finally {
            // The engine is the process's: the next test starts on the default schema.
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }
}
