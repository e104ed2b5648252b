package com.melrorio.xime.settings

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import com.melrorio.xime.viewmodel.CellDictionaryViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CellDictionaryImportTest {
    private fun file(name: String, text: String) =
        Uri.fromFile(File(RimeTestData.prepare().cacheDir, name).apply { writeText(text) })

    @Test
    fun importedWordIsRenderedForTheSchemasWhenTheChangeIsApplied() {
        val context = RimeTestData.prepare()
        val vm = CellDictionaryViewModel(context as Application)
        waitFor { !vm.uiState.value.busy }
        vm.import(file("cells.txt", "# 物理\n薛定谔猫\txue ding e mao\t100\nHello\n"))
        waitFor { !vm.uiState.value.busy }
        val state = vm.uiState.value
        assertFalse(state.message, state.error)
        val dictionary = state.dictionaries.installed.single()
        assertEquals(1, dictionary.entryCount)
        assertEquals(1, dictionary.englishCount)
        assertTrue(state.dictionaries.selected == setOf(dictionary.id) && state.dictionaries.pending)

        vm.apply()
        // Deploying the schemas again takes longer than a page's wait.
        val until = System.currentTimeMillis() + 300_000L
        while (vm.uiState.value.busy && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertFalse(vm.uiState.value.message, vm.uiState.value.error)
        assertFalse(vm.uiState.value.dictionaries.pending)
        // The nine-key schema loads the generated dictionary, which imports the cell, as its pack.
        val rime = com.melrorio.xime.rime.RimeConfigHelper.getRimeDir(context)
        val custom = File(rime, "t9_pinyin.custom.yaml").readText()
        val pack = Regex("\"translator/packs\": \\[(\\w+)]").find(custom)!!.groupValues[1]
        assertTrue(File(rime, "$pack.dict.yaml").readText().contains("  - cyime_cells/cell_${dictionary.id}\n"))
        assertTrue(File(rime, "cyime_cells/cell_${dictionary.id}.dict.yaml").readText().endsWith("薛定谔猫\txue ding e mao\t100\n"))
    }

    @Test
    fun linesAreTakenByKindAndAFileWithoutWordsIsRefused() {
        val context = RimeTestData.prepare()
        val store = CellDictionaryManager.store(context)
        val text = "---\nname: 测试\n...\n'liang'zi 量子\n中国\tzhong guo\t9\n中国\tzhongguo\n一二三四\tzsspzhn\n词典\n"
        val imported = store.installFile(text.byteInputStream(), null)
        assertEquals("测试", imported.name)
        // Sogou's quoted spelling and a spaced reading count; an unspaced reading and a bare word
        // without tables are skipped; an h-s-p-n-z run is a stroke code.
        assertEquals(listOf(2, 1, 2), listOf(imported.count, imported.stroke, imported.skipped))
        assertTrue(store.dictionaryFile(imported.id).readText().endsWith("...\n量子\tliang zi\t1\n中国\tzhong guo\t9\n"))
        assertEquals("一二三四\tzsspzhn\n", store.strokeWordsFile(imported.id).readText())

        val refused = runCatching { store.installFile("只有字\n".byteInputStream(), null) }
        assertTrue(refused.exceptionOrNull() is IllegalArgumentException)
        assertEquals(listOf(imported.id), store.read().installed.map { it.id })
    }

    @Test
    fun aMicrosoftPinyinDctxFileIsTurnedIntoWordsOnImport() {
        val context = RimeTestData.prepare()
        val vm = CellDictionaryViewModel(context as Application)
        try {
            waitFor { !vm.uiState.value.busy }
            vm.import(file("words.dctx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<ns1:Dictionary xmlns:ns1=\"http://www.microsoft.com/ime/dctx\">\n" +
                "<ns1:DictionaryEntry><ns1:InputString>xue ding e mao</ns1:InputString>\n" +
                "<ns1:OutputString>薛定谔猫</ns1:OutputString></ns1:DictionaryEntry>\n</ns1:Dictionary>\n"))
            waitFor { !vm.uiState.value.busy }
            val state = vm.uiState.value
            assertFalse(state.message, state.error)
            val dictionary = state.dictionaries.installed.single()
            assertEquals(1, dictionary.entryCount)
            assertTrue(CellDictionaryManager.store(context).dictionaryFile(dictionary.id).readText().contains("薛定谔猫\txue ding e mao"))
        } finally {
            File(context.filesDir, "cell-dictionaries").deleteRecursively()
        }
    }
}
