package com.melrorio.xime.ui.keyboard

import android.view.View
import com.melrorio.xime.handwriting.FormulaRecognizer
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.InkSeq2SeqModel
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.drag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Handwriting on the service's own input view: in English (ASCII mode) the pad's ink is read by
 * the templates learned from earlier picks (embedded by the tiny formula encoder in
 * src/test/resources/handwriting), and the candidate tapped is committed into the field.
 */
@RunWith(RobolectricTestRunner::class)
class HandwritingKeyboardTest {
    /** The model object is shared by the whole test run; each test loads it from its own files. */
    @After
    fun release() = FormulaRecognizer.model.release()

    @Test
    fun aTallStrokeOnThePadCommitsTheLetterL() {
        val host = ImeTestHost()
        val service = host.service
        val dir = File(File(service.filesDir, "models"), "handwriting-formula").apply { mkdirs() }
        val data = File(javaClass.getResource("/handwriting/formula_meta.json")!!.toURI()).parentFile
        for (name in InkSeq2SeqModel.FILES) File(data, name as String).copyTo(File(dir, name), overwrite = true)
        val latin = HandwritingTemplates.Script.LATIN
        val wide = listOf(List(30) { (it * 10f) to 100f })
        val tall = listOf(List(30) { 100f to (it * 10f) })
        HandwritingTemplates.add(service, latin, "-", HandwritingTemplates.feature(service, latin, wide)!!, "", persist = true)
        HandwritingTemplates.add(service, latin, "l", HandwritingTemplates.feature(service, latin, tall)!!, "", persist = true)
        host.startInput()
        host.showInputView()
        service.toggleInputMode()
        try {
            until("ASCII mode") { service.uiState.value.isAsciiMode }
            service.keyboardViewModel.switchMain(MainType.HANDWRITING)
            until("the handwriting pad") { semanticsNodes().any { it.tag == "handwriting-canvas" } }
            val canvas = semanticsNodes().last { it.tag == "handwriting-canvas" }
            val box = canvas.boundsInRoot
            drag(canvas.root as View, List(20) { box.center.x to box.top + 10f + it * (box.height - 20f) / 19f })
            until("the candidates") {
                semanticsNodes().any { it.tag?.startsWith("handwriting-candidate:") == true }
            }
            assertEquals("l", semanticsNodes().last { it.tag == "handwriting-candidate:0" }.text)
            tapTag("handwriting-candidate:0")
            until({ host.edit.text }) { host.edit.text.isNotEmpty() }
            assertEquals("l", host.edit.text.toString())
        } finally {
            // The engine is the process's: the next test starts in the schema's own mode.
            service.toggleInputMode()
            until("native mode") { !service.uiState.value.isAsciiMode }
        }
    }
}
