/*
 * Backs a dictionary settings screen with one UI state flow and runs each long operation (first
 * load, apply, update check, download, import, export, removal) through work. work marks the state
 * busy, runs the task on the IO dispatcher, then re-reads the store so the list shows what the
 * task wrote. While a task is running, work drops new requests unless the caller asks for a
 * refresh. Toggle-style edits go through saveChoice, which changes the shown list at once and
 * saves in the background. Export filters and merges entries, encodes them for the chosen format
 * and writes the bytes to a Uri the user picked.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.settings.CellDictionaryManager
import com.melrorio.xime.settings.CellDictionaryOffer
import com.melrorio.xime.settings.CellDictionaryState
import com.melrorio.xime.settings.CellDictionaryStore
import com.melrorio.xime.settings.DictEntry
import com.melrorio.xime.settings.DictionaryImportFormats
import com.melrorio.xime.settings.DictionaryExport
import com.melrorio.xime.settings.DictionaryExportSources
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Public operations return nothing useful; results and failures reach the screen only through the
 * message and error fields of uiState.
 */
class CellDictionaryViewModel(application: Application) : AndroidViewModel(application) {
    // Application context, never an activity
    private val context = application.applicationContext
    private val store = CellDictionaryManager.store(context)

    /**
     * Starts busy, so the screen shows progress until the first load in init finishes.
     */
    private val state = MutableStateFlow(CellDictionaryUiState(busy = true))
    val uiState: StateFlow<CellDictionaryUiState> = state.asStateFlow()

    init {

        state.update {
            it.copy(autoUpdate = SettingsPreferences.getPrefsPublic(context).getBoolean("cell_word_auto_update", true))
        }
        // Passes refresh=true because the state already starts busy, and without it the busy guard
        // in work would drop this first load. The task returns null, so the loading message stays
        // as the message once loading ends.
        work("读取词库…", true) { null }
    }

    // Guards the saves started by saveChoice
    private val writes = Mutex()

    /**
     * Ignored while a work task runs. choice is applied to the shown list at once. save runs later
     * in a coroutine, and afterwards the list is replaced by store.read(), so whatever save
     * persisted wins over the value shown first.
     */
    fun saveChoice(choice: (CellDictionaryState) -> CellDictionaryState, save: () -> Unit){
        if(state.value.busy) return

        state.update { current->
            current.copy(dictionaries = choice(current.dictionaries))
        }
        viewModelScope.launch {
            // The mutex lets only one save and its re-read run at a time, so a re-read cannot
            // interleave with another save.
            writes.withLock {
                save()
                state.update { it.copy(dictionaries = store.read()) }
            }
        }
    }

    /**
     * Every caller except init passes refresh=false and is dropped while busy. The task's returned
     * note becomes the final message, and null keeps the progress message.
     */
    fun work(message: String,refresh: Boolean,task: suspend () -> String?){
        if(state.value.busy && !refresh) return

        state.update { it.copy(busy = true, message = message, error = false) }
        viewModelScope.launch {
            try {
                val note = withContext(Dispatchers.IO) { task() }
                state.update {
                    it.copy(
                        busy = false,
                        dictionaries = store.read(),
                        message = note ?: it.message,
                    )
                }
            }catch (error: Exception){
                // Clears busy and flags an error. The generic text is used when the exception
                // carries no message.
                state.update {
                    it.copy(busy = false, error = true, message = error.message ?: "出错了")
                }
            }
        }
    }

    fun apply() = work("正在应用更改…", false) {
        RimeConfigHelper.applyCellDictionaries(context)
        "词库更改已生效"
    }

    /**
     * Checks in order: newly downloaded updates, then a pending state that has not been applied,
     * then the up-to-date case.
     */
    fun checkWordUpdates() = work("正在检查词库更新…", false) {
        if (CellDictionaryManager.checkWordUpdates(context)) {
            return@work "词库更新已下载，点「应用更改」后生效"
        }
        if (store.read().pending) {
            return@work "没有更新的词表，已有更改尚未应用"
        }
        "词库已是最新"
    }

    fun download(offer: CellDictionaryOffer) = work("正在下载…", false) {
        val request = Request.Builder()
            .url("https://pinyin.sogou.com/d/dict/download_cell.php?id=${offer.sourceId}&name=${offer.id}")
            .header("Referer", "https://pinyin.sogou.com/dict/detail/index/${offer.sourceId}")
            .build()
        // The size argument is 16 * 1024 * 1024 = 16,777,216. The string is passed along as
        // user-facing text.
        val bytes = CellDictionaryManager.downloadBytes(
            request,
            16 * 1024 * 1024,
            "搜狗暂时无法下载，可从来源页下载后导入",
        )
        // The new dictionary is selected at once, but it only takes effect after apply runs.
        val new = store.install(bytes, offer)
        store.select(new.id, true)
        "已下载，点「应用更改」后生效"
    }

    internal fun export(
        source: String?, format: DictionaryExport.Format, uri: Uri,
    ) = work("正在导出…", false) {
        val (name, entries) = if (source == null) {
            // No id ⇒ the user's learned words.
            "我学到的词" to DictionaryExportSources.userWords(context)
        } else {
            val name = store.read().installed
                .find { it.id == source }?.name ?: "导入的词库"
            val file = store.dictionaryFile(source)
            if (!file.isFile) throw IllegalArgumentException("词库文件不见了，请重新导入")
            // English words are appended as entries with a blank code and weight 0, so the loop
            // below treats them as English candidates.
            val entries = file.useLines { DictionaryExport.fromRimeDictionary(it) } +
                store.englishWords(source).map { word -> DictEntry(word, "", 0) }
            name to entries
        }
        if (entries.isEmpty()) throw IllegalArgumentException("没有可导出的词")

        // Keyed by (word, normalized code), so duplicates merge. LinkedHashMap keeps first-seen
        // order, and that order also decides which entries survive the 250,000 cap.
        val pairs = LinkedHashMap<Pair<String, String>, Int>()
        val english = linkedSetOf<String>()
        var skipped = 0

        for (entry in entries) {
            // Entries without a code can only be exported as plain English words.
            if (entry.code.isBlank()) {

                // Lowercases the word and keeps only ASCII letters and digits, e.g. "Hi!" gives
                // "hi", length 2, which passes the length check.
                val spelling = entry.word.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }
                if (format == DictionaryExport.Format.TEXT || format == DictionaryExport.Format.RIME) {
                    // English words are kept only for TEXT and RIME. For every other format they
                    // count as skipped.
                    if (DictionaryExport.english.matches(entry.word) && spelling.length >= 2) {
                        english += entry.word
                        continue
                    }
                }
                skipped++
            } else {
                // Collapses runs of spaces, e.g. "ni  hao " becomes "ni hao", so equal readings
                // produce the same key.
                val code = entry.code.trim().replace(Regex(" +"), " ")
                if (!DictionaryExport.han.matches(entry.word) || !DictionaryExport.pinyin.matches(code)) {
                    skipped++
                    continue
                }

                // Needs one syllable per character. "ni hao" has 1 space, so 2 readings, which
                // matches the 2-character word; a mismatch is skipped.
                val readings = code.count { it == ' ' } + 1
                if (readings != entry.word.length) {
                    skipped++
                    continue
                }
                if(
                    format == DictionaryExport.Format.SOGOU &&
                    !DictionaryExport.gbk(entry.word)
                ) {
                    skipped++
                    continue
                }
                val key = entry.word to code
                // A duplicate keeps its highest weight. A null or negative weight counts as 0.
                pairs[key] = maxOf(pairs[key] ?: 0, (entry.weight ?: 0).coerceAtLeast(0))
            }
        }

        // A weight of 0 becomes 1 here, so every exported weight is at least 1.
        var exported = pairs.entries.map { (key, weight) ->
            Triple(key.first, key.second.split(' '), weight.coerceAtLeast(1))
        }
        // Entries beyond 250,000 are dropped and added to the skipped count, e.g. 250,010 entries
        // gives 10 skipped.
        if (format == DictionaryExport.Format.CYIME && exported.size > 250_000) {
            skipped += exported.size - 250_000
            exported = exported.take(250_000)
        }
        // English words without pinyin, only carried by text and Rime exports
        val vocabulary = english.joinToString("") { "$it\n" }

        val bytes = when (format) {
            DictionaryExport.Format.CYIME -> {
                val json = StringBuilder()
                json.append("{\"format\":\"cyime.dictionary.v1\",\"name\":")
                    .append(DictionaryExport.quote(name.filter { !it.isISOControl() }
                        .trim().take(100).ifBlank { "CyIME 词库" })).append(",\"language\":\"zh\",")
                    .append("\"scheme\":\"pinyin\",\"entries\":[")
                // Each entry goes on its own line, with commas placed before every entry except
                // the first. This format has no weights.
                exported.forEachIndexed { i, (word, syllables) ->
                    if (i > 0) json.append(',')
                    json.append("\n{\"word\":").append(DictionaryExport.quote(word))
                        .append(",\"code\":").append(DictionaryExport.quote(syllables.joinToString(" ")))
                        .append('}')
                }
                json.append("\n]}\n")
                json.toString().toByteArray(Charsets.UTF_8)
            }

            DictionaryExport.Format.TEXT -> {
                (exported.joinToString(separator = "") { (word, syllables, weight) ->
                    "$word\t${syllables.joinToString(" ")}\t$weight\n"
                } + vocabulary)
                    .toByteArray(Charsets.UTF_8)
            }
            // Writes a Rime dictionary header, then tab-separated word, code and weight lines,
            // then the English words one per line.
            DictionaryExport.Format.RIME -> {
                val body = exported.joinToString(separator = "") { (word, syllables, weight) ->
                    "$word\t${syllables.joinToString(" ")}\t$weight\n"
                }
                ("# CyIME 导出的词库\n---\nname: cyime_export\nversion: \"1\"\nsort: by_weight\n...\n" +
                        body + vocabulary).toByteArray(Charsets.UTF_8)
            }

            // Produces lines such as "'ni'hao 你好" ending in CRLF, encoded as GBK, with weights
            // dropped. Words that fail the gbk check were already skipped.
            DictionaryExport.Format.SOGOU -> {
                exported.joinToString(separator = "") { (word, syllables, _) ->
                    "'${syllables.joinToString("'")} $word\r\n"
                }.toByteArray(java.nio.charset.Charset.forName("GBK"))
            }

            DictionaryExport.Format.WUBI -> {
                DictionaryExport.utf16(exported.joinToString(separator = "") { (word, syllables, weight) ->
                    "${syllables.joinToString("'")} $word $weight\r\n"
                })
            }

            // Each code ends with an extra apostrophe, e.g. "ni'hao'".
            DictionaryExport.Format.WUBI06 -> {
                DictionaryExport.utf16(exported.joinToString(separator = "") { (word, syllables, weight) ->
                    "$word\t${syllables.joinToString("'")}'\t$weight\r\n"
                })
            }
            // Produces lines such as "你好(ni|hao) 5".
            DictionaryExport.Format.QQ -> {
                DictionaryExport.utf16(exported.joinToString(separator = "") { (word, syllables, weight) ->
                    "$word(${syllables.joinToString("|")}) $weight\r\n"
                })
            }
            // Syllables are joined with no separator ("ni hao" becomes "nihao") and wrapped in a
            // zip holding a single dictionary.txt entry.
            DictionaryExport.Format.GBOARD -> {
                val body = exported.joinToString(separator = "") { (word, syllables) ->
                    "${syllables.joinToString("")}\t$word\tzh-CN\n"
                }
                val raw = ("# Gboard Dictionary version:1\n" + body)
                    .toByteArray(Charsets.UTF_8)
                val archive = ByteArrayOutputStream()
                // use closes the zip stream, which finishes the archive before toByteArray reads
                // it.
                ZipOutputStream(archive).use {
                    it.putNextEntry(ZipEntry("dictionary.txt"))
                    it.write(raw)
                    it.closeEntry()
                }
                archive.toByteArray()
            }
        }

        val entered = exported.size + english.size
        // error throws IllegalStateException, which work shows as an error. The target Uri has not
        // been opened yet, so nothing is written.
        if (entered<=0){
            error(
                when {
                    entries.none { it.code.isBlank() } -> "没有能导出的词：只导出两个字以上、带拼音的词"
                    format == DictionaryExport.Format.TEXT || format == DictionaryExport.Format.RIME
                    -> "没有能导出的词：只导出两个字以上、带拼音的词"
                    else -> "没有能导出的词：英文词请导出成「文本」或「Rime 词典」"
                },
            )
        }

        // "wt" truncates the target. The bytes are fully built before this point, so an encoding
        // failure never touches the file.
        val output = context.contentResolver.openOutputStream(uri, "wt")
            ?: throw IllegalArgumentException("无法写入文件")
        output.use { it.write(bytes) }
        "已导出 $entered 个词" +
                if (skipped > 0) "，跳过 $skipped 条（单字、整句或拼音对不上）" else ""
    }

    /**
     * Copies the picked file into a temporary file, converts it to text when its format needs
     * that, then installs and selects it. The summary lists the annotated, already known and
     * skipped counts.
     */
    fun import(uri: Uri) = work("正在导入…", false) {
        val rimeDir = SchemaManager.getRimeDir(context)
        val tables = ImportManager.builtInTables(rimeDir)
        // Built-in tables, only handed over when there are any
        val lookup = if (tables.isEmpty()) null else ({ tables })

        // A Microsoft Pinyin .dctx or a Gboard .zip is turned into text first.
        val picked = java.io.File.createTempFile(".import-", null, context.cacheDir)
        val new = try {
            // A null stream from the resolver is turned into an exception. The finally block still
            // deletes the temporary file.
            context.contentResolver.openInputStream(uri)?.use { input -> picked.outputStream().use { input.copyTo(it) } }
                ?: throw IllegalArgumentException("无法打开文件")
            // A non-null result is a converted file that is installed instead of the picked one
            // and deleted afterwards. A null result means the picked file is installed as is.
            val text = DictionaryImportFormats.toText(picked)
            try {
                (text ?: picked).inputStream().use { store.installFile(it, lookup) }
            } finally {
                text?.delete()
            }
        } finally {
            picked.delete()
        }
        store.select(new.id, true)

        val extra = buildString {
            if (new.annotated > 0) {
                append("，其中 ").append(new.annotated).append(" 个没写拼音，按内置词库注上")
            }
            if (new.known > 0) {
                append("，").append(new.known).append(" 个单字内置词库里已有")
            }
            if (new.skipped > 0) {
                append("，跳过 ").append(new.skipped).append(" 行（读不出拼音）")
            }
        }
        // The total adds up pinyin, English and stroke entries, e.g. 100 + 5 + 3 = 108.
        val total = new.count + new.english + new.stroke
        if (new.stroke > 0) {
            "已导入「${new.name}」$total 个词$extra，其中 ${new.stroke} 个笔画编码的词只给笔画输入用，点「应用更改」后生效"
        }else{"已导入「${new.name}」$total 个词$extra，点「应用更改」后生效"}
    }

    /**
     * Refuses built-in ids and dictionaries that are still applied, then deletes the three files
     * for the id and drops it from the installed and selected lists.
     */
    fun remove(id:String) = work("正在删除…", false) {


        // The read, the checks, the deletes and the save all run under the store's lock, so no
        // other holder of that lock can change the state in between.
        synchronized(CellDictionaryStore.lock){
            val current = store.read()
            if (id.startsWith("builtin_")){
                throw IllegalArgumentException("内置词库不能删除，可以关闭")
            }
            // The dictionary has to be deselected and applied first, because applied can still
            // list an id that is no longer selected.
            if (id in current.applied){
                throw IllegalArgumentException("请先关闭这个词库并应用更改，再删除")
            }

            store.dictionaryFile(id).delete()
            store.englishFile(id).delete()
            store.strokeWordsFile(id).delete()
            // Saves a copy of the state read under the lock. Only installed and selected change.
            store.save(current.copy(
                installed = current.installed.filter { it.id != id },
                selected = current.selected - id,
            ))
            "已删除"
        }

    }



}


/** Copiable state for Dictionary‘s UI */
data class CellDictionaryUiState(
    val dictionaries: CellDictionaryState = CellDictionaryState(),
    val busy: Boolean,
    val message: String? = null,
    val error: Boolean = false,
    val autoUpdate: Boolean = true
)
