package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.handwriting.FormulaRecognizer
import com.melrorio.xime.handwriting.HandwritingTemplates
import com.melrorio.xime.handwriting.InkSeq2SeqModel
import com.melrorio.xime.handwriting.KanaMarks
import com.melrorio.xime.handwriting.OverlappedHandwritingRecognizer
import com.melrorio.xime.handwriting.StrokePoint
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.QuickActionLayout
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.drag
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.SettingsPreferences
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Handwriting on the service's own input view: the pad's ink is read by the templates learned from
 * earlier picks, embedded in English (ASCII mode) by the tiny formula encoder and in Japanese by the
 * tiny handwriting model (both in src/test/resources/handwriting), which reads Chinese itself; the
 * candidate tapped is committed into the field.
 */
@RunWith(RobolectricTestRunner::class)
class HandwritingKeyboardTest {
    /** The models are held by the whole test run; each test loads them from its own files. */
    @After
    fun release() {
        FormulaRecognizer.model.release()
        KanaMarks.inferenceClient?.unbind()
        KanaMarks.inferenceClient = null
        KanaMarks.initialized = false
    }

    @Test
    fun aTallStrokeOnThePadCommitsTheLetterL() = onEnglishPad { host -> writeAndPick(host, tall = true, expected = "l") }

    /** Writing the next letter commits the best candidate of the one before, without a tap. */
    @Test
    fun theNextLetterCommitsTheLastOnesBest() = onEnglishPad { host ->
        write(tall = true)
        until("the candidates") { semanticsNodes().any { it.tag == "handwriting-candidate:0" } }
        write(tall = false)
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals("l", host.edit.text.toString())
    }

    /** The English pad (ASCII mode) reading ink by the templates learned for "-" and "l". */
    private fun onEnglishPad(body: (ImeTestHost) -> Unit) {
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
            body(host)
        } finally {
            leavePad(service)
            // The engine is the process's: the next test starts in the schema's own mode.
            service.toggleInputMode()
            until("native mode") { !service.uiState.value.isAsciiMode }
        }
    }

    @Test
    fun aWideStrokeOnTheJapanesePadCommitsA() {
        val host = ImeTestHost()
        val service = host.service
        installModel(service)
        val kana = HandwritingTemplates.Script.KANA
        val wide = listOf(List(30) { (it * 10f) to 100f })
        val tall = listOf(List(30) { 100f to (it * 10f) })
        HandwritingTemplates.add(service, kana, "\u3042", HandwritingTemplates.feature(service, kana, wide)!!, "", persist = true)
        HandwritingTemplates.add(service, kana, "\u3044", HandwritingTemplates.feature(service, kana, tall)!!, "", persist = true)
        host.startInput()
        host.showInputView()
        try {
            service.schemaController.switchSchema("japanese_kana")
            until("the Japanese schema") { service.uiState.value.currentSchemaId == "japanese_kana" }
            service.keyboardViewModel.switchMain(MainType.HANDWRITING)
            writeAndPick(host, tall = false, expected = "\u3042")
        } finally {
            leavePad(service)
            // The engine is the process's: the next test starts on the default schema.
            service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
        }
    }

    /** Chinese on the default schema's pad is read by the model itself, its classes named 一 and 丨 here. */
    @Test
    fun aWideStrokeOnTheChinesePadCommitsYi() {
        val host = onChinesePad()
        writeAndPick(host, tall = false, expected = "\u4e00")
    }

    /** The pad's key rows: space takes the best candidate, the symbol row opens, a symbol is typed, delete deletes in the field. */
    /** The toolbar's 手写查字 opens the pad over the letter keys; what is written there goes into the field. */
    @Test
    fun theHandwritingLookupButtonOpensThePad() {
        val host = ImeTestHost()
        installModel(host.service)
        host.service.keyboardCallbacks.onUpdateQuickActions!!(QuickActionLayout(listOf("handwriting_lookup"), emptyList()))
        host.startInput()
        host.showInputView()
        try {
            tapTag("toolbar:handwriting_lookup")
            writeAndPick(host, tall = false, expected = "\u4e00")
        } finally {
            leavePad(host.service)
        }
    }

    @Test
    fun theKeyRowsPickTypeAndDelete() {
        val host = onChinesePad()
        write(tall = false)
        until("the candidates") { semanticsNodes().any { it.tag == "handwriting-candidate:0" } }
        tapTag("handwriting-key:space")
        until({ host.edit.text }) { host.edit.text.toString() == "\u4e00" }
        tapTag("handwriting-key:symbols")
        until("the symbol row") { semanticsNodes().any { it.tag == "handwriting-key:\u3002" } }
        tapTag("handwriting-key:\u3002")
        until({ host.edit.text }) { host.edit.text.toString() == "\u4e00\u3002" }
        tapTag("handwriting-key:delete")
        until({ host.edit.text }) { host.edit.text.toString() == "\u4e00" }
    }

    /** A held delete key deletes again and again, and stops when the pad goes away under the finger. */
    @Test
    fun aHeldDeleteStopsWhenThePadCloses() {
        val host = onChinesePad()
        host.edit.setText("\u4e00".repeat(200))
        host.edit.setSelection(200)
        tapTag("handwriting-key:symbols")
        until("the symbol row") { semanticsNodes().any { it.tag == "handwriting-symbol-row" } }
        holdTag("handwriting-key:delete", 800) {
            until({ host.edit.text.length }) { host.edit.text.length < 200 }
            leavePad(host.service)
        }
        val left = host.edit.text.length
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(left, host.edit.text.length)
    }

    /**
     * Strokes written over each other are read as two characters where a pause parts them, and as one
     * where none does (a cut without a pause costs more than the model's doubt over the whole ink).
     */
    @Test
    fun aPauseCutsOverlappedStrokesIntoCharacters() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        installModel(context)
        val wide = List(30) { StrokePoint(it * 10f, 100f, 1f, 0L, false) }
        val tall = List(30) { StrokePoint(100f, it * 10f, 1f, 0L, false) }
        fun read(gap: Long) = OverlappedHandwritingRecognizer.recognize(context, listOf(wide, tall), listOf(gap))
        val apart = read(1000L)
        assertEquals(listOf(0 to 1, 1 to 2), apart.map { it.start to it.end })
        assertEquals("\u4e00\u4e28", HandwritingCandidateQueue.phrasesOf(HandwritingCandidateQueue.options(apart)).first())
        assertEquals(listOf(0 to 2), read(50L).map { it.start to it.end })
    }

    /** The tiny handwriting model (a wide stroke reads its first class, 一, a tall one its second, 丨) in models/ochwpro. */
    private fun installModel(context: Context) {
        val dir = File(File(context.filesDir, "models"), "ochwpro").apply { mkdirs() }
        val data = File(javaClass.getResource("/handwriting/ochwpro/ochwpro.onnx")!!.toURI()).parentFile
        for (name in listOf("ochwpro.onnx", "char_index.json")) File(data, name).copyTo(File(dir, name), overwrite = true)
        File(File(File(context.filesDir, "models"), "ochwpro"), "char_index.json").writeText("[\"\u4e00\", \"\u4e28\"]")
    }

    /** The keyboard on the Chinese handwriting pad (the default schema's), read by the tiny model. */
    private fun onChinesePad(): ImeTestHost {
        val host = ImeTestHost()
        installModel(host.service)
        host.startInput()
        host.showInputView()
        host.service.keyboardViewModel.switchMain(MainType.HANDWRITING)
        return host
    }

    /**
     * Off the pad before the mode or schema is put back: a pad still shown would warm the model up
     * for the new language on a background thread, after this test's release, with this test's
     * context, which the next test's recognizer would then keep.
     */
    private fun leavePad(service: XimeInputMethodService) {
        service.keyboardViewModel.switchMain(MainType.FULL)
        until("the pad closed") { semanticsNodes().none { it.tag == "handwriting-canvas" } }
    }

    /** One stroke down the pad's middle ([tall]) or across it. */
    private fun write(tall: Boolean) {
        until("the handwriting pad") { semanticsNodes().any { it.tag == "handwriting-canvas" } }
        val canvas = semanticsNodes().last { it.tag == "handwriting-canvas" }
        val box = canvas.boundsInRoot
        drag(canvas.root as View, List(20) {
            if (tall) box.center.x to box.top + 10f + it * (box.height - 20f) / 19f
            else box.left + 10f + it * (box.width - 20f) / 19f to box.center.y
        })
    }

    /** One stroke written ([write]); its first candidate is [expected] and is committed. */
    private fun writeAndPick(host: ImeTestHost, tall: Boolean, expected: String) {
        write(tall)
        until("the candidates") { semanticsNodes().any { it.tag?.startsWith("handwriting-candidate:") == true } }
        assertEquals(expected, semanticsNodes().last { it.tag == "handwriting-candidate:0" }.text)
        tapTag("handwriting-candidate:0")
        until({ host.edit.text }) { host.edit.text.isNotEmpty() }
        assertEquals(expected, host.edit.text.toString())
    }
}
