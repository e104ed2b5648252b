/*
 * Keeps installed cell dictionaries as files under root: one Rime dictionary per id, optional
 * English and stroke word lists, and a JSON state with the selection, the installed records and
 * the last downloaded word-update revision. Both install and installFile parse their bytes, from a
 * Sogou .scel or from text, and sort each entry through Words into pinyin, English or stroke
 * words. Then write emits the files and records the dictionary in the state. The state's
 * read-modify-save steps shown here run under the companion lock, and every file is replaced
 * through writeAtomic.
 */
package com.melrorio.xime.settings

import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlinx.serialization.json.Json

/** The installed cell dictionaries under [root] (filesDir/cell-dictionaries). */
class CellDictionaryStore(val root: File) {

    /** What an import read: the record's id and name, and how its lines were taken. */
    data class Imported(
        val id: String,
        val name: String,
        val count: Int,
        val english: Int,
        val stroke: Int,
        val annotated: Int,
        val known: Int,
        val skipped: Int,
    )

    private val stateFile get() = File(root, "state.json")

    /**
     * A missing state file gives the default state; a file that does not decode makes
     * decodeFromString throw instead.
     */
    fun read(): CellDictionaryState =
        stateFile.takeIf { it.isFile }?.let { json.decodeFromString<CellDictionaryState>(it.readText(Charsets.UTF_8)) }
            ?: CellDictionaryState()

    fun save(state: CellDictionaryState) = writeAtomic(stateFile, json.encodeToString(CellDictionaryState.serializer(), state))

    fun dictionaryFile(id: String) = File(root, "cell_$id.dict.yaml")

    fun englishFile(id: String) = File(root, "cell_$id.en.txt")

    fun strokeWordsFile(id: String) = File(root, "cell_$id.stroke.txt")

    /**
     * A missing file gives an empty list, and blank lines are dropped.
     */
    fun englishWords(id: String): List<String> =
        englishFile(id).takeIf { it.isFile }?.readLines(Charsets.UTF_8)?.filter(String::isNotBlank).orEmpty()

    /** Turns [id] on or off in the selection (it takes effect once applied). */
    fun select(id: String, on: Boolean) = synchronized(lock) {
        // Holding the lock keeps two concurrent toggles from saving over each other's selection.
        val current = read()
        save(current.copy(selected = if (on) current.selected + id else current.selected - id))
    }

    /** The word updates of [revision]: the bundled [base] unless a newer download was staged. */
    fun wordUpdates(revision: Int, base: CellWordUpdates): CellWordUpdates =
        if (revision <= base.revision) base else CellWordUpdates.parse(File(root, "word-updates-$revision.json").readBytes())

    /** Keeps downloaded word updates when they are newer than [base] and the last download; true when kept. */
    fun stageWordUpdates(bytes: ByteArray, base: CellWordUpdates): Boolean = synchronized(lock) {
        val updates = CellWordUpdates.parse(bytes)
        val current = read()
        // Example: with base revision 5 and a last download of 7, any update numbered 7 or lower
        // is refused, while 8 is written as word-updates-8.json and becomes the downloaded
        // revision.
        if (updates.revision <= maxOf(base.revision, current.downloadedWordRevision)) return false
        writeAtomic(File(root, "word-updates-${updates.revision}.json"), bytes.decodeToString())
        save(current.copy(downloadedWordRevision = updates.revision))
        true
    }

    /** Installs a Sogou cell dictionary downloaded for [offer]. */
    fun install(bytes: ByteArray, offer: CellDictionaryOffer): InstalledCellDictionary {
        val scel = ScelDictionary.parse(bytes)
        val words = Words()
        // Syllables are joined with spaces, the spelling form Words checks against the word's
        // length; no readings table is passed.
        scel.words.forEach { words.add(it.word, it.pinyin.joinToString(" "), it.frequency, null) }
        // The id comes from the offer, so installing the same offer again replaces its files and
        // record.
        return write(offer.id, offer.name, offer.category, "https://pinyin.sogou.com/dict/detail/index/${offer.sourceId}", words, bytes)
    }

    /**
     * Installs a dictionary file: a Sogou .scel, a Rime dictionary or lines of text (`词\tpinyin\t权重`,
     * Sogou's `'ni'hao 你好`, English words, or bare words given pinyin from [lookup]'s tables).
     */
    fun installFile(input: InputStream, lookup: (() -> List<File>)?): Imported {
        // The input is read with a bound of 16 MiB.
        val bytes = ScelDictionary.readBounded(16 * 1024 * 1024, input)
        val words = Words()
        val name: String
        if (ScelDictionary.isScel(bytes)) {
            val scel = ScelDictionary.parse(bytes)
            scel.words.forEach { words.add(it.word, it.pinyin.joinToString(" "), it.frequency, null) }
            name = scel.title
        } else {
            val lines = decode(bytes).lines()
            // A line of three dots ends a Rime dictionary's YAML header; without it the whole text
            // is body and the name stays empty.
            val header = lines.indexOf("...")
            // Lazy, so the lookup tables are read only when a bare word needs readings, and at
            // most once per import; a null lookup leaves readings null and such words are skipped.
            val readings by lazy { lookup?.let { readings(it()) } }
            val body = if (header >= 0) lines.drop(header + 1) else lines
            // Example: the header line name: "我的词库" gives 我的词库.
            name = lines.take(maxOf(header, 0)).firstOrNull { it.startsWith("name:") }
                ?.substringAfter(':')?.trim()?.trim('"').orEmpty()
            for (raw in body) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                val cols = line.split('\t')
                // Tab columns are tried first (word, code, optional weight), then Sogou lines,
                // where the code precedes the word ('ni'hao 你好 adds 你好 with ni'hao), then a Han
                // word followed by its code, and last a bare word.
                when {
                    cols.size >= 2 -> words.add(cols[0], cols[1], cols.getOrNull(2)?.trim()?.toIntOrNull(), null)
                    line.startsWith("'") && ' ' in line ->
                        words.add(line.substringAfter(' ').trim(), line.substringBefore(' ').trim('\''), null, null)
                    ' ' in line && han.matches(line.substringBefore(' ')) ->
                        words.add(line.substringBefore(' '), line.substringAfter(' '), null, null)
                    else -> words.add(line, null, null, readings)
                }
            }
        }
        // Known single characters alone do not count as anything read.
        require(words.pinyin.isNotEmpty() || words.english.isNotEmpty() || words.stroke.isNotEmpty()) { "没有读出词条，请检查文件格式" }
        // The id is derived from the content hash, so importing the same bytes again overwrites
        // that dictionary instead of adding a copy.
        val id = "import_" + digest(bytes).take(12)
        val record = write(id, name.ifBlank { "导入的词库" }, "导入", "", words, bytes)
        return Imported(id, record.name, words.pinyin.size, words.english.size, words.stroke.size, words.annotated, words.known, words.skipped)
    }

    /** The lines of an import, sorted by kind as they are added. */
    private class Words {
        /**
         * Keyed by word and spelling, so a word may keep several readings; a repeated pair keeps
         * its highest weight.
         */
        val pinyin = LinkedHashMap<Pair<String, String>, Int>()
        val english = LinkedHashSet<String>()
        val stroke = LinkedHashMap<String, String>()
        /**
         * Words given pinyin from the readings tables.
         */
        var annotated = 0
        /**
         * Single characters already in the tables; they are counted but not added.
         */
        var known = 0
        var skipped = 0

        fun add(word: String, code: String?, weight: Int?, readings: Map<Char, String>?) {
            val text = word.trim()
            // Example: Ni'Hao becomes "ni hao", and runs of spaces collapse to one.
            val spelling = code?.lowercase()?.replace('\'', ' ')?.trim()?.replace(Regex(" +"), " ").orEmpty()
            when {
                // Checked first, so a Latin word whose code is its own spelling, such as hello
                // with hello, goes to the English list.
                englishWord.matches(text) && (spelling.isEmpty() || spelling == text.lowercase()) -> english += text
                // Text that is not wholly within the Han ranges, mixed text included, is skipped.
                !han.matches(text) -> skipped++
                // Several characters under one unspaced run of h s p n z keys: a stroke code.
                text.length > 1 && strokes.matches(spelling) ->
                    stroke[text] = spelling
                spelling.isNotEmpty() -> {
                    // One syllable per character: 你好 with "ni hao" is kept, while "nihao" is
                    // skipped.
                    if (CellPinyinWord.codes.matches(spelling) && spelling.count { it == ' ' } + 1 == text.length) {
                        // A missing weight, or one below 1, counts as 1.
                        pinyin[text to spelling] = maxOf(pinyin[text to spelling] ?: 0, (weight ?: 1).coerceAtLeast(1))
                    } else skipped++
                }
                // A bare word has no code to fall back on without the tables.
                readings == null -> skipped++
                text.length == 1 && text[0] in readings -> known++
                text.all { it in readings } -> {
                    // Each character takes its weightiest reading from the tables, and the word
                    // gets weight 1.
                    pinyin[text to text.map { readings.getValue(it) }.joinToString(" ")] = 1
                    annotated++
                }
                else -> skipped++
            }
        }
    }

    private fun write(id: String, name: String, category: String, sourceUrl: String, words: Words, source: ByteArray): InstalledCellDictionary =
        synchronized(lock) {
            val text = buildString {
                // Newlines in the name are replaced because it is written into a comment line
                // above the YAML header; the dictionary itself is named cell_ followed by the id.
                append("# ").append(name.replace('\n', ' ')).append("\n---\nname: cell_").append(id)
                append("\nversion: \"1\"\nsort: by_weight\n...\n")
                words.pinyin.forEach { (key, weight) -> append(key.first).append('\t').append(key.second).append('\t').append(weight).append('\n') }
            }
            writeAtomic(dictionaryFile(id), text)
            // Deleting removes a list left by an earlier install under the same id.
            if (words.english.isEmpty()) englishFile(id).delete()
            else writeAtomic(englishFile(id), words.english.joinToString("\n", postfix = "\n"))
            if (words.stroke.isEmpty()) strokeWordsFile(id).delete()
            else writeAtomic(strokeWordsFile(id), words.stroke.entries.joinToString("") { "${it.key}\t${it.value}\n" })
            val record = InstalledCellDictionary(id, name, category, words.pinyin.size, words.english.size, sourceUrl, digest(source))
            val current = read()
            // Any record with the same id is dropped and the new one is appended at the end.
            save(current.copy(installed = current.installed.filterNot { it.id == id } + record))
            record
        }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }
        private val han = Regex("[\u3400-\u4DBF\u4E00-\u9FFF]+")
        private val englishWord = Regex("[A-Za-z][A-Za-z'-]*[A-Za-z]")
        private val strokes = Regex("[hspnz]+")

        /** Text in its BOM's encoding, else UTF-8, else GBK. */
        private fun decode(bytes: ByteArray): String = when {
            // A UTF-16 byte-order mark picks the charset and is skipped; in every branch, CRLF
            // line ends become LF afterwards.
            bytes.size >= 2 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xFE.toByte() -> String(bytes, 2, bytes.size - 2, Charsets.UTF_16LE)
            bytes.size >= 2 && bytes[0] == 0xFE.toByte() && bytes[1] == 0xFF.toByte() -> String(bytes, 2, bytes.size - 2, Charsets.UTF_16BE)
            else -> try {
                // Malformed input is reported instead of replaced, so text that is not UTF-8 falls
                // through to GBK; a leading UTF-8 BOM is removed.
                Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString().removePrefix("\uFEFF")
            } catch (e: CharacterCodingException) {
                String(bytes, Charset.forName("GBK"))
            }
        }.replace("\r\n", "\n")

        /** Each single character of Rime dictionaries [tables] with its weightiest reading. */
        private fun readings(tables: List<File>): Map<Char, String> {
            val best = HashMap<Char, Pair<String, Double>>()
            tables.forEach { table ->
                var body = false
                table.forEachLine(Charsets.UTF_8) { line ->
                    if (!body) { body = line == "..."; return@forEachLine }
                    val cols = line.split('\t')
                    // Only rows with a single Han character and an all-lowercase reading are
                    // taken.
                    if (cols.size < 2 || cols[0].length != 1 || !han.matches(cols[0]) || !cols[1].all { it in 'a'..'z' }) return@forEachLine
                    // A weight such as 5% reads as 5.0, and a missing or unparsable one reads as
                    // 0.0; on equal weights the first reading seen stays.
                    val weight = cols.getOrNull(2)?.removeSuffix("%")?.toDoubleOrNull() ?: 0.0
                    val previous = best[cols[0][0]]
                    if (previous == null || weight > previous.second) best[cols[0][0]] = cols[1] to weight
                }
            }
            return best.mapValues { it.value.first }
        }

        /** Held around every read-modify-save of the store. */
        @JvmField
        val lock = Any()

        /** SHA-256 of [bytes], lower-case hex. */
        @JvmStatic
        fun digest(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

        /** Replaces [target] by [text] (UTF-8) through a temporary file beside it, so readers never see half a file. */
        @JvmStatic
        fun writeAtomic(target: File, text: String) {
            target.parentFile?.mkdirs()
            // The temporary file is created in the target's own directory, the location the atomic
            // move then works from.
            val temporary = File.createTempFile(".cell-", ".tmp", target.parentFile)
            try {
                temporary.writeText(text, Charsets.UTF_8)
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            } finally {
                // After a successful move the temporary path no longer exists; after a failure
                // this removes the leftover.
                temporary.delete()
            }
        }
    }
}
