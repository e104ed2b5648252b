/*
 * Imports cell dictionaries three ways and checks what each one leaves behind. The first test
 * drives the dictionary view model from import to apply, then reads the generated Rime files. The
 * second test feeds text straight to the store and counts how lines are sorted into words, stroke
 * codes and skipped lines. The third test picks a .dctx file and a hand-built .scel file through
 * the settings page, applies them, and types their readings on a live keyboard host. The
 * dictionaries only affect typing after "apply" has redeployed the schemas, so each test imports
 * first and applies second.
 */
package com.melrorio.xime.settings

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.CellDictionarySettingsContent
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import com.melrorio.xime.viewmodel.CellDictionaryViewModel
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CellDictionaryImportTest {
    /**
     * Writes the text into the cache folder of the prepared Rime data and returns a file Uri that
     * the view model can open. Each call runs RimeTestData.prepare() again.
     */
    private fun file(name: String, text: String) =
        Uri.fromFile(File(RimeTestData.prepare().cacheDir, name).apply { writeText(text) })

    @Test
    fun importedWordIsRenderedForTheSchemasWhenTheChangeIsApplied() {
        val context = RimeTestData.prepare()
        val vm = CellDictionaryViewModel(context as Application)
        // The import is only issued once the view model's start-up work has stopped being busy,
        // and the test waits again after it.
        waitFor { !vm.uiState.value.busy }
        // The input is a comment line, one word with a spaced reading and a weight, and a bare
        // "Hello". The counts below expect one entry and one English word from it.
        vm.import(file("cells.txt", "# 物理\n薛定谔猫\txue ding e mao\t100\nHello\n"))
        waitFor { !vm.uiState.value.busy }
        val state = vm.uiState.value
        assertFalse(state.message, state.error)
        // single() fails if the import produced no dictionary or more than one.
        val dictionary = state.dictionaries.installed.single()
        assertEquals(1, dictionary.entryCount)
        assertEquals(1, dictionary.englishCount)
        // An import selects the new dictionary but leaves it pending: the Rime files only change
        // when apply() runs.
        assertTrue(state.dictionaries.selected == setOf(dictionary.id) && state.dictionaries.pending)

        vm.apply()
        // Deploying the schemas again takes longer than a page's wait.
        val until = System.currentTimeMillis() + 300_000L
        // Each pass idles the main looper so that work posted to it can run, then sleeps 50 ms.
        // The loop stops when the view model is no longer busy or 300 s have gone by; the
        // assertions below report the state either way.
        while (vm.uiState.value.busy && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertFalse(vm.uiState.value.message, vm.uiState.value.error)
        assertFalse(vm.uiState.value.dictionaries.pending)
        // The nine-key schema loads the generated dictionary, which imports the cell, as its pack.
        val rime = com.melrorio.xime.rime.RimeConfigHelper.getRimeDir(context)
        val custom = File(rime, "t9_pinyin.custom.yaml").readText()
        // Takes the first pack name from the translator/packs patch of the nine-key schema. The !!
        // throws if the custom file has no such entry.
        val pack = Regex("\"translator/packs\": \\[(\\w+)]").find(custom)!!.groupValues[1]
        // The pack dictionary imports the cell by its path under cyime_cells, named by the
        // dictionary id.
        assertTrue(File(rime, "$pack.dict.yaml").readText().contains("  - cyime_cells/cell_${dictionary.id}\n"))
        // The word line is written into the cell dictionary exactly as it was imported, reading
        // and weight included.
        assertTrue(File(rime, "cyime_cells/cell_${dictionary.id}.dict.yaml").readText().endsWith("薛定谔猫\txue ding e mao\t100\n"))
    }

    @Test
    fun linesAreTakenByKindAndAFileWithoutWordsIsRefused() {
        val context = RimeTestData.prepare()
        val store = CellDictionaryManager.store(context)
        val text = "---\nname: 测试\n...\n'liang'zi 量子\n中国\tzhong guo\t9\n中国\tzhongguo\n一二三四\tzsspzhn\n词典\n"
        // Given the YAML header, the quoted form 'liang'zi becomes "量子\tliang zi\t1", a weight of
        // 1 that the test checks below.
        val imported = store.installFile(text.byteInputStream(), null)
        assertEquals("测试", imported.name)
        // Sogou's quoted spelling and a spaced reading count; an unspaced reading and a bare word
        // without tables are skipped; an h-s-p-n-z run is a stroke code.
        assertEquals(listOf(2, 1, 2), listOf(imported.count, imported.stroke, imported.skipped))
        assertTrue(store.dictionaryFile(imported.id).readText().endsWith("...\n量子\tliang zi\t1\n中国\tzhong guo\t9\n"))
        // Stroke-code words are kept in their own file, one "word<TAB>code" line each, away from
        // the dictionary file.
        assertEquals("一二三四\tzsspzhn\n", store.strokeWordsFile(imported.id).readText())

        // A file whose only line is a bare word yields no words, so installFile throws
        // IllegalArgumentException.
        val refused = runCatching { store.installFile("只有字\n".byteInputStream(), null) }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
        // The refused file adds nothing; only the first dictionary stays installed.
        assertEquals(listOf(imported.id), store.read().installed.map { it.id })
    }

    /** A Sogou cell dictionary (.scel) holding [word] read [pinyin]. */
    private fun scel(word: String, pinyin: List<String>): ByteArray {
        // A 0x2700-byte little-endian buffer is filled at fixed offsets. Only the bytes up to the
        // last write are returned.
        val buffer = ByteBuffer.allocate(0x2700).order(ByteOrder.LITTLE_ENDIAN)
        buffer.put(byteArrayOf(0x40, 0x15, 0, 0, 0x44, 0x43, 0x53, 0x01))
        buffer.position(0x130)
        // The title is written as UTF-16LE text.
        buffer.put("物理".toByteArray(Charsets.UTF_16LE))
        // The syllable table (indices from 0, zeros after it up to the words, as in Sogou's files), then one word group.
        buffer.position(0x1540)
        // The syllable table is a count, then for each syllable its index, its byte length
        // (characters × 2) and its UTF-16LE text. For example, "hai" is written as 0, 6 and then
        // six bytes.
        buffer.putInt(pinyin.size)
        pinyin.forEachIndexed { i, s -> buffer.putShort(i.toShort()).putShort((s.length * 2).toShort()).put(s.toByteArray(Charsets.UTF_16LE)) }
        buffer.position(0x2628)
        // The word group is written as 1, then the byte length of the index list (3 syllables →
        // 6), then the syllable indices, then the word's byte length and text, then the shorts 2
        // and 100.
        buffer.putShort(1).putShort((pinyin.size * 2).toShort())
        pinyin.indices.forEach { buffer.putShort(it.toShort()) }
        buffer.putShort((word.length * 2).toShort()).put(word.toByteArray(Charsets.UTF_16LE)).putShort(2).putShort(100)
        // copyOf(position) drops the unused zero bytes at the end of the buffer.
        return buffer.array().copyOf(buffer.position())
    }

    @Test
    fun wordsOfAnImportedDctxAndScelAreTypedByTheirPinyinOnceApplied() {
        // The keyboard in use on the default schema while the dictionaries are imported and applied.
        val host = ImeTestHost(schema = null)
        host.startInput()
        host.showInputView()
        // The test expects Chinese words to be committed, so the host leaves ASCII mode before any
        // pinyin is typed.
        host.leaveAsciiMode()
        val page = pageHost()
        // A .dctx file with one entry: the spaced reading "xue ding e mao" as input and 薛定谔猫 as
        // output.
        val dctx = File(page.cacheDir, "words.dctx").apply {
            writeText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<ns1:Dictionary xmlns:ns1=\"http://www.microsoft.com/ime/dctx\">\n" +
                "<ns1:DictionaryEntry><ns1:InputString>xue ding e mao</ns1:InputString>\n" +
                "<ns1:OutputString>薛定谔猫</ns1:OutputString></ns1:DictionaryEntry>\n</ns1:Dictionary>\n")
        }
        val cell = File(page.cacheDir, "physics.scel").apply { writeBytes(scel("海森堡", listOf("hai", "sen", "bao"))) }
        try {
            // The settings page is composed into the page host activity, so that its buttons can
            // be clicked.
            page.setContent { CellDictionarySettingsContent({}) }
            for (file in listOf(dctx, cell)) {
                // Clicking import starts an activity for result. The next line answers it with
                // RESULT_OK and an Intent carrying the file's Uri, as a file picker would.
                click(node { it.text == "导入词库文件" })
                val screen = shadowOf(page)
                screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
                // Waiting for the pending-change hint after each file means the second import only
                // starts once the first one has finished.
                waitFor { "点「应用更改」后生效" in texts().joinToString() }
            }
            // Apply redeploys the schemas. Typing is only tried after the success message
            // "词库更改已生效" appears.
            click(node { it.text == "应用更改" })
            waitFor { "词库更改已生效" in texts() }
            // Each reading commits its word, so the two words end up joined in the editor in the
            // order they were typed.
            host.typeWord("xuedingemao")
            host.typeWord("haisenbao")
            assertEquals("薛定谔猫海森堡", host.edit.text.toString())
            // Applying dictionaries leaves the current schema on the default one.
            assertEquals(SettingsPreferences.DEFAULT_SCHEMA, RimeEngine.instance.getCurrentSchema())
        } finally {
            // Runs even when an assertion fails: the IME service is destroyed and the installed
            // cell dictionaries are deleted from filesDir.
            host.service.onDestroy()
            File(page.filesDir, "cell-dictionaries").deleteRecursively()
        }
    }
}
