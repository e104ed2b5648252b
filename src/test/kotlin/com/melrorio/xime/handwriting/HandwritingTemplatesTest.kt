package com.melrorio.xime.handwriting

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.settings.InputLanguage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * English handwriting by templates: the panel's ink is embedded by the formula encoder (the tiny
 * one in src/test/resources/handwriting) and matched against the templates learned from earlier
 * picks; the nearest label comes first.
 */
@RunWith(RobolectricTestRunner::class)
class HandwritingTemplatesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val latin = HandwritingTemplates.Script.LATIN
    private val wide = listOf(List(30) { (it * 10f) to 100f })
    private val tall = listOf(List(30) { 100f to (it * 10f) })

    /** The model object is shared by the whole test run; each test loads it from its own files. */
    @After
    fun release() = FormulaRecognizer.model.release()

    @Test
    fun inkMatchesTheLearnedLetter() {
        val dir = File(File(app.filesDir, "models"), "handwriting-formula").apply { mkdirs() }
        val data = File(javaClass.getResource("/handwriting/formula_meta.json")!!.toURI()).parentFile
        for (name in InkSeq2SeqModel.FILES) File(data, name as String).copyTo(File(dir, name), overwrite = true)
        HandwritingTemplates.add(app, latin, "-", HandwritingTemplates.feature(app, latin, wide)!!, "", persist = true)
        HandwritingTemplates.add(app, latin, "l", HandwritingTemplates.feature(app, latin, tall)!!, "", persist = true)
        assertEquals("l", HandwritingTemplates.recognize(app, latin, tall, InputLanguage.ENGLISH).first())
        assertEquals("-", HandwritingTemplates.recognize(app, latin, wide, InputLanguage.ENGLISH).first())
    }
}
