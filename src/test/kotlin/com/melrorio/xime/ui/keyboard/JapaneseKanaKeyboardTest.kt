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
 * same key flicked left for き, types "kaki" into Rime, and the candidate かき lands in the field.
 */
@RunWith(RobolectricTestRunner::class)
class JapaneseKanaKeyboardTest {
    @Test
    fun aTapAndALeftFlickOnTheKaKeyCommitKaki() {
        val host = ImeTestHost()
        val service = host.service
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("japanese_kana")
            until({ service.keyboardViewModel.keyboardState.value }) {
                service.uiState.value.currentSchemaId == "japanese_kana" && semanticsNodes().any { it.tag == "kana-key:ka" }
            }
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
        } finally {
            // The engine is the process's: the next test starts on the default schema.
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }
}
