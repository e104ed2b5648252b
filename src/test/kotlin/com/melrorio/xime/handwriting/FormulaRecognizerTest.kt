package com.melrorio.xime.handwriting

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.ui.keyboard.FormulaDelimiter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Formula handwriting: ink goes through FormulaRecognizer (densify, key-point features, the
 * encoder, the decoder's beam search) to LaTeX candidates wrapped in the chosen delimiter. The
 * model is the tiny pair in src/test/resources/handwriting: a wide stroke reads "-", a tall one "1".
 */
@RunWith(RobolectricTestRunner::class)
class FormulaRecognizerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun install() {
        val dir = File(File(app.filesDir, "models"), "handwriting-formula").apply { mkdirs() }
        val data = File(javaClass.getResource("/handwriting/formula_meta.json")!!.toURI()).parentFile
        for (name in InkSeq2SeqModel.FILES) File(data, name as String).copyTo(File(dir, name), overwrite = true)
    }

    /** The model object is shared by the whole test run; each test loads it from its own files. */
    @After
    fun release() = FormulaRecognizer.model.release()

    @Test
    fun inkBecomesFormulaCandidates() {
        assertTrue(FormulaRecognizer.recognize(app, listOf(List(30) { (it * 10f) to 100f }), FormulaDelimiter.DOLLAR).isEmpty())
        install()
        val wide = FormulaRecognizer.recognize(app, listOf(List(30) { (it * 10f) to 100f }), FormulaDelimiter.DOLLAR)
        assertEquals("\$-\$", wide.first())
        val tall = FormulaRecognizer.recognize(app, listOf(List(30) { 100f to (it * 10f) }), FormulaDelimiter.PAREN)
        assertEquals("\\(1\\)", tall.first())
    }
}
