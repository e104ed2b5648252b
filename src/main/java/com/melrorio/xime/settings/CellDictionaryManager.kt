/*
 * Manages imported cell dictionaries: it copies the bundled dictionaries from assets into a store
 * under filesDir, downloads word updates, and renders the enabled dictionaries into Rime
 * configuration. syncBuiltins seeds the store under CellDictionaryStore.lock. checkWordUpdates
 * fetches the updates through downloadBytes and stages them in the store. prepare reads the store
 * state and first builds every generated text in memory. It then writes those texts, copies the
 * unchanged dictionary files, and regenerates the stroke word list, returning one binding for each
 * bound schema. The only state held here is the lazily created OkHttpClient; everything else lives
 * in files.
 */
package com.melrorio.xime.settings

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object CellDictionaryManager {

    /**
     * One client is created on first use and shared by every download.
     */
    private val client: OkHttpClient by lazy { OkHttpClient() }

    fun store(context: Context): CellDictionaryStore {
        // Each call builds a new store over the same directory, so all persistent state lives in
        // its files.
        return CellDictionaryStore(File(context.filesDir, "cell-dictionaries"))
    }

    /**
     * Copies each catalog entry whose asset exists and records it as installed and seeded. Entries
     * without a dictionary asset are skipped; a missing English list counts as zero words and
     * deletes any stored English file.
     */
    fun syncBuiltins(context: Context) {
        val store = store(context)
        CellDictionaryCatalog.builtins.forEach { entry ->
            val stream = try {
                context.assets.open("cell_dictionaries/cell_${entry.id}.dict.yaml")
            } catch (missing: FileNotFoundException) {
                return@forEach
            }
            // The asset is read fully into memory before the lock is taken, and `use` closes the
            // stream.
            val text = stream.bufferedReader().use { it.readText() }
            val english = try {
                context.assets.open("cell_dictionaries/cell_${entry.id}.en.txt")
                    .bufferedReader().use { it.readLines() }.filter(String::isNotBlank)
            } catch (missing: FileNotFoundException) {
                emptyList()
            }
            // Reading, writing the files and saving all happen under the shared store lock, so no
            // other holder of the lock can save between this read and this save.
            synchronized(CellDictionaryStore.lock) {
                val current = store.read()
                // entryCount counts tab-containing lines after the first "\n...\n". For example, a
                // header, then "...", then three tabbed lines gives 3. Without that separator,
                // substringAfter returns the whole text. The digest covers the dictionary text
                // followed by the English lines.
                val info = InstalledCellDictionary(
                    entry.id,
                    entry.name,
                    entry.category,
                    entryCount = text.substringAfter("\n...\n").lineSequence().count { it.contains('\t') },
                    englishCount = english.size,
                    sourceUrl = entry.sourceUrl,
                    sha256 = CellDictionaryStore.digest((text + english.joinToString("\n")).toByteArray()),
                )
                // The files are rewritten on every sync, but the metadata is saved only when
                // something changed.
                CellDictionaryStore.writeAtomic(store.dictionaryFile(entry.id), text)
                if (english.isEmpty()) store.englishFile(entry.id).delete()
                else CellDictionaryStore.writeAtomic(store.englishFile(entry.id), english.joinToString("\n", postfix = "\n"))
                // Data-class equality decides this: metadata is saved only when info differs from
                // the recorded entry or the id was never seeded. The replaced entry moves to the
                // end of installed.
                if (info != current.installed.firstOrNull { it.id == entry.id } || entry.id !in current.seeded) {
                    store.save(current.copy(
                        installed = current.installed.filterNot { it.id == entry.id } + info,
                        seeded = current.seeded + entry.id,
                    ))
                }
            }
        }
    }

    /**
     * Throws if the asset is missing; the JSON is read through a 512 KiB bound.
     */
    fun bundledUpdates(context: Context): CellWordUpdates =
        context.assets.open("cell_dictionaries/word_updates.json").use {
            CellWordUpdates.parse(ScelDictionary.readBounded(512 * 1024, it))
        }

    /** True when newer word updates were downloaded (they take effect once applied). */
    suspend fun checkWordUpdates(context: Context): Boolean {
        // The bundled updates are the baseline against which downloaded ones are staged.
        val base = bundledUpdates(context)
        var last: IOException? = null
        // Base URLs are tried in order, and the first that downloads and stages returns. An
        // IOException moves on to the next URL, and after the last one the final error is
        // rethrown. Other exceptions propagate at once.
        for (url in CYIME_STORE_BASE_URLS) {
            try {
                // A trailing "store/" is stripped from the base before the asset path is appended,
                // so ".../store/" becomes
                // ".../app/src/main/assets/cell_dictionaries/word_updates.json".
                val request = Request.Builder()
                    .url(url.removeSuffix("store/") + "app/src/main/assets/cell_dictionaries/word_updates.json")
                    .build()
                val bytes = downloadBytes(request, 512 * 1024, "词库更新源暂不可用")
                return store(context).stageWordUpdates(bytes, base)
            } catch (error: IOException) {
                last = error
            }
        }
        throw last ?: IOException("词库更新源暂不可用")
    }

    /**
     * 把所有已启用词库渲染进 RIME 生成词 dict，再为各笔画方案写入依赖；不在此处重新部署。
     */
    @JvmStatic
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun prepare(
        context: Context,
        enabled: Set<String> = store(context).read().applied,
        includeEnglish: Boolean = store(context).read().appliedEnglish,
        remoteRevision: Int? = null,
    ): ArrayList<CellDictionaryRime.Binding> {
        // The default arguments each read the store separately from the read below.
        val store = store(context)
        // A missing or unreadable bundled file falls back to empty updates.
        val updates = runCatching { bundledUpdates(context) }.getOrDefault(CellWordUpdates.empty)
        // An explicit remoteRevision wins. If it yields null or is absent, the applied revision is
        // used; if that throws, the bundled updates are used. An exception from the remoteRevision
        // lookup itself propagates.
        val mainWords = remoteRevision?.let { store.wordUpdates(it, updates) }
            ?: runCatching { store.wordUpdates(store.read().appliedWordRevision, updates) }
            .getOrDefault(updates)
        val root = SchemaManager.getRimeDir(context)
        val schemas = SchemaManager.discoverSchemas(context)
        val mainRevision = mainWords.revision
        val dictionaries = mainWords.dictionaries
        val current = store.read()
        // Every enabled id must be installed and have its file; otherwise this throws before
        // anything is written.
        if (enabled.any { id ->
                current.installed.none { it.id == id } ||
                    !store.dictionaryFile(id).isFile
            }) {
            throw IllegalArgumentException("已启用的词库文件缺失，请重新导入")
        }
        // Target file to generated text. Insertion order fixes the write order, and a later put
        // for the same file replaces the earlier one.
        val files = LinkedHashMap<File, String>()
        val bindings = ArrayList<CellDictionaryRime.Binding>()
        // Names of the base dictionaries of bound schemas; their compiled tables are deleted after
        // writing.
        val bound = HashSet<String>()
        val englishWords = if (includeEnglish) {
            // English words of the enabled dictionaries, in sorted id order and deduplicated.
            enabled.sorted().flatMap { store.englishWords(it) }.distinct()
        } else {
            emptyList()
        }
        // Rime dictionary text for the update's main words, or null when there are none. Its name
        // is "cyime_main_words".
        val mainProject = mainWords.main.takeIf { it.isNotEmpty() }?.let { entries ->
            buildString {
                append("# CyIME 词库在线更新 revision ").append(mainRevision)
                append("，由 scripts/dict/publish_word_updates.py 生成\n---\n")
                append("name: ").append(
                    "cyime_cells/cyime_main_words".substringAfterLast('/'),
                ).append('\n')
                append("version: \"").append(mainRevision).append("\"\n")
                append("sort: by_weight\n...\n")
                entries.forEach {
                    append(it.word).append('\t')
                    append(it.code).append('\t')
                    append(it.weight).append('\n')
                }
            }
        }
        // With revision 7 this gives "1.7" when main words exist or an enabled dictionary has
        // preserved update words; otherwise it gives "1".
        val mainVersion = when {
            mainProject != null -> "1.$mainRevision"
            enabled.any { !dictionaries[it].isNullOrEmpty() } -> "1.$mainRevision"
            else -> "1"
        }
        val stroke = File(root, "stroke.dict.yaml")
        var prepareStroke = false
        // Chinese stroke schemas get a dependency patch. Non-Chinese schemas, mode 0, schemes
        // other than pinyin or double pinyin, or having nothing to bind get the managed block
        // stripped. The remaining schemas fall through and are bound.
        for (meta in schemas) {
            val custom = File(root, "${meta.schemaId}.custom.yaml")
            val current = custom.takeIf { it.isFile }?.readText(Charsets.UTF_8) ?: ""
            val schema = meta.toSchemaInfo()
            val profile = schema.profile
            when {
                // Every discovered schema runs on Rime (they are read from the Rime folder).
                profile.scheme == InputScheme.STROKE && profile.language == InputLanguage.CHINESE -> {
                    // The dependency is needed only when something is enabled and stroke.dict.yaml
                    // exists.
                    val needsDependency = enabled.isNotEmpty() && stroke.isFile
                    // Patching with nulls strips the earlier managed block. A user-defined
                    // dependency list makes this throw; the error is rethrown only when the
                    // dependency is needed, and otherwise the schema is skipped.
                    val patched = runCatching {
                        val stripped = ImportManager.patch(current, null, null)
                        if (!needsDependency) stripped else {
                            val map = ImportManager.patchMap(stripped)
                            if (map?.let { ImportManager.node(it, "schema/dependencies") } != null ||
                                map?.let { ImportManager.node(it, "schema/dependencies/+") } != null
                            ) throw IllegalArgumentException("方案已自定义依赖，暂不能自动合并；原配置已保留")
                            ImportManager.withBlock(
                                stripped,
                                listOf("\"schema/dependencies/+\": [stroke_cells]"),
                            )
                        }
                    }.getOrElse { error ->
                        if (needsDependency) throw error
                        null
                    } ?: continue
                    // Only text that actually changed is queued for writing.
                    if (patched != current) files[custom] = patched
                    prepareStroke = prepareStroke || needsDependency
                    continue
                }
                // mode 0 marks the app's internal schemas.
                profile.language != InputLanguage.CHINESE || profile.mode == 0 ||
                    profile.scheme !in setOf(InputScheme.PINYIN, InputScheme.DOUBLE_PINYIN) ||
                    (enabled.isEmpty() && mainProject == null) -> {
                    // Only files carrying the managed marker are rewritten.
                    if (current.contains("# BEGIN CYIME CELL DICTIONARIES")) {
                        files[custom] = ImportManager.patch(current, null, null)
                    }
                    continue
                }
            }
            // Throws if the schema file is missing.
            val yaml = File(root, "${meta.schemaId}.schema.yaml").readText(Charsets.UTF_8)
            // 键盘布局种类依次对应字母、九宫格与合并的英文编码
            val english = when (meta.toSchemaInfo().profile.layout.kind.ordinal) {
                0 -> CellDictionaryEnglish.Kind.ALPHABETIC
                1 -> CellDictionaryEnglish.Kind.T9
                2 -> CellDictionaryEnglish.Kind.MERGED
                else -> null
            }?.takeIf { kind ->
                englishWords.any { word -> kind.code(word) != null }
            }
            // The generated name is "user_cyime_cells_" plus the first 16 characters of the digest
            // of the base dictionary name, so the same base gives the same name. An error is
            // rethrown when anything is enabled; otherwise the schema is skipped.
            val (mainDictionary, updated) = try {
                val dictionary = ImportManager.dictionary(yaml, ImportManager.patch(current, null, null))
                bound += dictionary
                val name = "user_cyime_cells_" +
                    CellDictionaryStore.digest(dictionary.toByteArray(Charsets.UTF_8)).take(16)
                name to ImportManager.patch(current, name, english)
            } catch (error: Exception) {
                if (enabled.isNotEmpty()) throw error
                continue
            }
            bindings.add(CellDictionaryRime.Binding(meta.schemaId, mainDictionary))
            files[custom] = updated
            // Writes each English word that has a code with weight 100, together with an internal
            // schema that compiles that dictionary.
            english?.let { kind ->
                files[File(root, "${kind.dictionary}.dict.yaml")] = buildString {
                    append("# English words of imported dictionaries; managed by CyIME\n---\n")
                    append("name: ").append(kind.dictionary).append('\n')
                    append("version: \"1\"\nsort: by_weight\n...\n")
                    englishWords.distinct().forEach { word ->
                        kind.code(word)?.let { code ->
                            append(word).append('\t').append(code).append("\t100\n")
                        }
                    }
                }
                files[File(root, "${kind.dictionary}.schema.yaml")] = """
                    |# Internal compilation dependency of imported English words; not an input mode. Managed by CyIME.
                    |schema:
                    |  schema_id: ${kind.dictionary}
                    |  name: 导入词库英文依赖
                    |  version: "1"
                    |engine:
                    |  processors: [speller, selector, express_editor]
                    |  segmentors: [abc_segmentor]
                    |  translators: [table_translator]
                    |speller:
                    |  alphabet: "${if (kind == CellDictionaryEnglish.Kind.MERGED) "QETUOADGJZCBlm" else "zyxwvutsrqponmlkjihgfedcba9876543210"}"
                    |  algebra: []
                    |translator:
                    |  dictionary: ${kind.dictionary}
                    |  enable_completion: false
                    |  enable_sentence: false
                    |
                """.trimMargin()
            }
            // The generated dictionary has no entries of its own and only imports the enabled cell
            // tables in sorted order, plus the main words when present.
            files[File(root, "$mainDictionary.dict.yaml")] = buildString {
                appendLine("---\nname: $mainDictionary\nversion: \"$mainVersion\"")
                appendLine("sort: by_weight\nuse_preset_vocabulary: false\nimport_tables:")
                enabled.sorted().forEach { appendLine("  - cyime_cells/cell_$it") }
                if (mainProject != null) appendLine("  - cyime_cells/cyime_main_words")
                append("...\n")
            }
        }
        // The main words file is written only when at least one schema bound it.
        if (mainProject != null && bindings.isNotEmpty()) {
            files[File(root, "cyime_cells/cyime_main_words.dict.yaml")] = mainProject
        }
        // Stored dictionary files copied byte for byte when they have no preserved update words.
        val assets = LinkedHashMap<File, File>()
        enabled.sorted().forEach { entry ->
            val target = File(root, "cyime_cells/cell_$entry.dict.yaml")
            // Preserved words already present as "word\tcode\t..." after the "..." line are
            // dropped, and the rest are appended with weight 1200. For example, with preserved
            // {(A,a),(B,b)} and a line "A\ta\t5", only "B\tb\t1200" is added. The check `first >
            // 0` requires a non-empty word, and the line needs a second tab to match.
            val preserved = mainWords.dictionaries[entry].orEmpty()
            if (preserved.isNotEmpty()) {
                var text = store.dictionaryFile(entry).readText(Charsets.UTF_8)
                val missing = preserved.toMutableSet()
                text.lineSequence().dropWhile { it != "..." }.drop(1)
                    .forEach { line ->
                        val first = line.indexOf('\t')
                        val second = if (first >= 0) line.indexOf('\t', first + 1) else -1
                        if (second > first && first > 0) {
                            missing.remove(CellPinyinWord(line.substring(0, first), line.substring(first + 1, second)))
                        }
                    }
                if (missing.isNotEmpty()) {
                    val scored = buildString {
                        append(text)
                        if (!text.endsWith('\n')) append('\n')
                        missing.forEach {
                            append(it.word).append('\t').append(it.code).append("\t1200\n")
                        }
                    }
                    text = scored
                }
                files[target] = text
            } else assets[target] = store.dictionaryFile(entry)
        }
        if (prepareStroke) {
            files[File(root, "stroke_cells.schema.yaml")] = StrokeCellDictionary.schema
        }
        // 所有内容生成完毕后才写入文件。
        files.forEach { (target, text) -> CellDictionaryStore.writeAtomic(target, text) }
        // Rime builds a dictionary's packs only along with the dictionary's own table: the tables of
        // the dictionaries bound here (those compiled into the user folder) go, so the deployment
        // builds them again with their packs.
        bound.forEach { File(root, "build/$it.table.bin").delete() }
        // A target with the same length and bytes is left alone. Otherwise the source is copied to
        // a temporary file in the same folder and moved atomically. The finally block removes the
        // temporary file if the move failed.
        assets.forEach { (target, source) ->
            if (target.isFile && target.length() == source.length() &&
                target.inputStream().buffered().use { old ->
                    source.inputStream().buffered().use { bundled -> old.readBytes().contentEquals(bundled.readBytes()) }
                }
            ) return@forEach
            target.parentFile?.mkdirs()
            val temporary = File.createTempFile(".cell-", ".tmp", target.parentFile)
            try {
                source.inputStream().use { input -> temporary.outputStream().use { input.copyTo(it, 65536) } }
                Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            } finally {
                temporary.delete()
            }
        }
        val strokeDictionary = File(root, "stroke_cells.dict.yaml")
        if (prepareStroke) {
            // Each enabled dictionary contributes its Rime copy and its stroke words file, when
            // those exist.
            val sources = enabled.sorted()
                .flatMap { entry ->
                    listOf(File(root, "cyime_cells/cell_$entry.dict.yaml"), store.strokeWordsFile(entry))
                        .filter(File::isFile)
                }
            // The signature is built from the ordered source paths plus stroke.dict.yaml, with a
            // digest of each file's contents. The same paths and contents give the same first line.
            val signature = "# sources: " +
                CellDictionaryStore.digest((sources + stroke).joinToString("\n") {
                    it.path + "\t" + CellDictionaryStore.digest(it.readBytes())
                }.toByteArray(Charsets.UTF_8))
            // 来源未变时保留已生成的词表
            if (strokeDictionary.isFile && strokeDictionary.bufferedReader().use { it.readLine() } == signature) {
                // The bindings and every other file are already written, so only the stroke word
                // list is reused.
                return bindings
            }
            // First strokes taken from stroke.dict.yaml are used to compute the codes below.
            val firstStrokes = stroke.useLines { StrokeCellDictionary.firstStrokes(it) }
            // The list is written in full to a hidden temporary file, then renamed over the
            // target. If the rename fails, the file is copied and the temporary file deleted.
            val temporary = File(strokeDictionary.parentFile, ".${strokeDictionary.name}.tmp")
            temporary.bufferedWriter().use { output ->
                output.write(signature + "\n" +
                    "# 导入词库的笔画首笔词表，由 CyIME 应用词库时生成，不要手改。\n" +
                    "---\nname: stroke_cells\nversion: \"1\"\nsort: by_weight\n" +
                    "use_preset_vocabulary: false\n...\n")
                // 以词的哈希组成的开放寻址集合去重，装载超过四分之三时扩容
                var keys = LongArray(4096)
                var size = 0
                // Growth happens before an insert once (size+1)/capacity would exceed 3/4. With
                // 4096 slots, the 3073rd key triggers it, since 3073*4=12292 > 12288. Doubling
                // keeps the size a power of two, and rehashing skips the zero slots.
                fun remember(value: Long): Boolean {
                    if ((size + 1) * 4L > keys.size * 3L) {
                        val next = LongArray(keys.size * 2)
                        keys.forEach { key -> if (key != 0L) insertKey(next, key) }
                        keys = next
                    }
                    val inserted = insertKey(keys, value)
                    if (inserted) size++
                    return inserted
                }
                sources.forEach { source ->
                    source.useLines { lines ->
                        var reading = !source.name.endsWith(".dict.yaml")
                        lines.forEach { line ->
                            if (!reading) {
                                reading = line == "..."
                                return@forEach
                            }
                            // The word is the text before the first tab, or the whole line if
                            // there is none.
                            val word = line.substringBefore('\t')
                            if (StrokeCellDictionary.word.matches(word)) {
                                // A 64-bit xor-then-multiply hash over the word's UTF-16 chars. A
                                // result of 0 becomes 1, because 0 marks a free slot. Distinct
                                // words with equal keys count as one.
                                var hash = 0xcbf29ce484222325U
                                word.forEach { hash = (hash xor it.code.toULong()) * 0x100000001b3U }
                                var key = hash.toLong()
                                if (key == 0L) key = 1L
                                if (remember(key)) {
                                    // Only the first occurrence of a key writes its codes, each
                                    // with weight 1.
                                    StrokeCellDictionary.codes(word, firstStrokes).forEach { code ->
                                        output.append(word).append('\t').append(code).append('\t').append("1").append('\n')
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!temporary.renameTo(strokeDictionary)) {
                temporary.copyTo(strokeDictionary, overwrite = true)
                temporary.delete()
            }
        } else {
            // Without a stroke dependency, the generated stroke files are removed.
            strokeDictionary.delete()
            File(root, "stroke_cells.schema.yaml").delete()
        }
        return bindings
    }

    /**
     * Puts [value] (never 0, which marks a free slot) into the open-addressing table [keys], whose
     * size is a power of two; false when it is there already.
     */
    private fun insertKey(keys: LongArray, value: Long): Boolean {
        // Masking works because the table size is a power of two. The caller keeps the load below
        // 3/4, so the linear probe always finds a free slot or the value.
        val mask = keys.size - 1
        var index = ((value xor (value ushr 29)) * -0x61c8864680b583ebL ushr 32).toInt() and mask
        while (true) {
            val key = keys[index]
            if (key == 0L) {
                keys[index] = value
                return true
            }
            if (key == value) return false
            index = (index + 1) and mask
        }
    }

    /**
     * Enqueues the call asynchronously, and cancelling the coroutine cancels the call. The
     * response is closed by `use` in every case.
     */
    suspend fun downloadBytes(
        request: Request,
        maxBytes: Int,
        errorMessage: String,
    ): ByteArray = suspendCancellableCoroutine { continuation ->
        val call = client.newCall(request)
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, failure: IOException) {
                if (continuation.isActive) continuation.resumeWithException(failure)
            }

            override fun onResponse(call: Call, response: Response) {
                runCatching {
                    response.use {
                        // The response is rejected before reading when it failed, declares a
                        // Transfer-Encoding, or has a length outside 0..maxBytes. With maxBytes
                        // 524288, a length of 600000 is rejected, and an unknown length of -1 is
                        // rejected too.
                        if (!it.isSuccessful || it.header("Transfer-Encoding") != null ||
                            it.body.contentLength() !in 0..maxBytes.toLong()
                        ) throw IOException(errorMessage)
                        it.body.bytes()
                    }
                }.onSuccess { bytes ->
                    if (bytes.size > maxBytes) {
                        continuation.resumeWithException(IOException(errorMessage))
                    } else {
                        continuation.resume(bytes)
                    }
                }.onFailure(continuation::resumeWithException)
            }
        })
    }

}
