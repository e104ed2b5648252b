/*
 * Turns user-picked files, folders and archives into installed catalog models. importFrom creates
 * a throwaway cache directory and lets the caller's gather block stage items into it through
 * Intake. Zips there are then flattened, and tar wrappers give up only the entries whose size and
 * SHA-256 the catalog knows. Every remaining file is hashed and matched against model versions by
 * matchModels; each match is installed through ModelManager, and a Report of installed, failed and
 * unmatched names is returned before the directory is deleted. choose separately derives a device
 * profile, and walkTree enumerates a document tree for callers building intake lists.
 */
package com.melrorio.xime.model

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import com.melrorio.xime.runtime.adaptation.DeviceCapabilities
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarConstants
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream

/**
 * Imports model files picked by the user into the model layout.
 *
 * Only models whose required files are *all* present get imported; anything that
 * doesn't belong to the catalog is reported back instead of silently dropped.
 *
 * 把用户选中的模型文件（选择器里的文件/目录/压缩包）落进导入目录。
 *
 *  1. 解压 .zip：每个成员文件按叶子文件名落盘，交给下游按 SHA-256 匹配；
 *  2. 识别 .tar/.tar.gz/.tgz/.tar.bz2/.tbz2 封装，只解出清单里**已知**的节点（大小与 SHA-256
 *     都命中），解出过已知节点的封装随后删除。
 */
object ModelImporter {
    /**
     * @param installed        names of models successfully imported
     * @param unmatched        files that belong to no known model
     * @param failed           names of models that matched but failed to import
     */
    data class Report(
        val installed: List<String>,
        val unmatched: List<String>,
        val failed: List<String>,
    ) {
        /**
         * Each non-empty list adds one clause, with "；" only when text already precedes it; for
         * example, installed [A] and failed [B] give "已导入：A；导入失败：B".
         */
        fun message(): String = buildString {
            if (installed.isNotEmpty()) append("已导入：${installed.joinToString("、")}")
            if (failed.isNotEmpty()) {
                if (isNotEmpty()) append("；")
                append("导入失败：${failed.joinToString("、")}")
            }
            if (unmatched.isNotEmpty()) {
                if (isNotEmpty()) append("；")
                // At most three unmatched names are shown, with " 等" appended when there are more;
                // five unmatched files show the count 5, the first three names and the suffix.
                append("${unmatched.size} 个文件不属于任何已知模型" +
                    "(${unmatched.take(3).joinToString("、")}${if (unmatched.size > 3) " 等" else ""})")
            }
            // Reached only when all three lists are empty, so the message is never blank.
            if (isEmpty()) append("没有找到可导入的文件")
        }
    }

    /**
     * Collects what the user hands over, staging each item in the work directory
     * as `<index>__<display name>`.
     */
    class Intake internal constructor(
        private val work: File,
        val knownSizes: Set<Long>?,
    ) {
        /** Display names of items that could not be staged or recognised. 被闸门挡下的文件名，供调用方给回执，别无声吞 */
        val skipped = ArrayList<String>()

        /**
         * A counter prefixes staged names, so two picks with the same display name land in
         * distinct files; importFrom later strips everything up to "__" to recover the display
         * name.
         */
        private var staged = 0

        /** Archives and files named as their model expects them, staged as they are. */
        fun archives(items: List<Pair<String, () -> InputStream?>>) {
            for ((display, open) in items) stage(display, open)
        }

        /**
         * Loose files: kept only when the gate [wants] them, otherwise reported back as
         * unmatched.
         */
        fun looseFiles(items: List<Pair<String, () -> InputStream?>>) {
            for ((display, open) in items) {
                // stage has already recorded a null stream as skipped, so nothing more is reported
                // here.
                val file = stage(display, open) ?: continue
                // A file the gate refuses is removed again; wants() has recorded it as skipped.
                if (!wants(file.length(), display)) file.delete()
            }
        }

        /** 是否该搬：只在大小名单可用且文件大小没对上时闸门生效。 */
        fun wants(size: Long, name: String): Boolean {
            // The gate only acts when a size list exists and the size is positive and not listed.
            // With knownSizes {100, 200} and size 150, "a.bin" is skipped, "a.tar.gz" passes by
            // suffix, and "weights" passes because it has no dot. An empty non-null set rejects
            // every dotted non-archive file of positive size.
            if (knownSizes != null && size > 0 && size !in knownSizes) {
                val archiveSuffixes = listOf(".zip", ".tar", ".bz2", ".gz", ".tgz", ".tbz2")
                if (archiveSuffixes.any { name.endsWith(it, ignoreCase = true) }) return true
                if ('.' in name) {
                    skipped += name
                    return false
                }
            }
            return true
        }

        /** Copies one picked item into the work directory; records it as skipped when it has no data. */
        private fun stage(display: String, open: () -> InputStream?): File? {
            val input = open()
            if (input == null) {
                skipped.add(display)
                return null
            }
            // Only the last '/' segment of the display name is kept, so the staged file sits
            // directly in work.
            val dest = File(work, "${staged++}__${display.substringAfterLast('/')}")
            // If the copy throws, the exception leaves the gather block and ends the whole import,
            // and the finally in importFrom removes work.
            input.use { source -> dest.outputStream().use { source.copyTo(it) } }
            return dest
        }
    }

    /**
     * Runs on the IO dispatcher. The gather block must finish staging before any unpacking starts,
     * because the zip pass and unpackArchives list work only afterwards.
     */
    suspend fun importFrom(context: Context, gather: Intake.() -> Unit): Report = withContext(Dispatchers.IO) {
        // A random UUID keeps concurrent imports in separate directories.
        val work = File(context.cacheDir, "model-import-${UUID.randomUUID()}").apply { mkdirs() }
        try {
            val models = ModelManager.allModels()
            // knownLooseSizes may be null, which switches the looseFiles gate off.
            val intake = Intake(work, knownLooseSizes(models)).apply(gather)

            // Zips are flattened next to the staged files; tars give up their known entries.
            for (zip in work.listFiles().orEmpty().filter { it.isFile && it.name.endsWith(".zip", ignoreCase = true) }) {
                // The listing for this loop is taken once, so zips that come out of a zip are not
                // unzipped again. A zip that yields no new files fails the check, stays in work
                // and is logged, and can still be matched as a whole archive.
                runCatching {
                    val before = work.list().orEmpty().size
                    zip.inputStream().use { unzip(work, it) }
                    check(work.list().orEmpty().size > before) { "no entries" }
                }
                    .onSuccess { zip.delete() }
                    .onFailure { FileLogger.w("ModelImporter", "Not a zip: ${zip.name.substringAfter("__")}: ${it.message}") }
            }
            // Runs after the zip pass, so tar wrappers extracted from zips are handled too.
            unpackArchives(work, models, ::sha256Of)

            // Everything staged is keyed by its SHA-256 and matched to the versions that declare it.
            val files = work.listFiles().orEmpty().filter { it.isFile }
            val books = LinkedHashMap<String, File>()
            // Files with identical content share one key, so only the last listed of them stays in
            // the map; the others are left unclaimed and are reported as unmatched.
            for (f in files) books[sha256Of(f)] = f
            val matches = matchModels(books, models)
            // Every staged file that a match uses, whether a split file or a whole archive, is
            // kept off the unmatched list.
            val claimed = matches.flatMap { m -> m.files.values + listOfNotNull(m.archive) }.toSet()

            // Install each match as a local model.
            val installed = ArrayList<String>()
            val failed = ArrayList<String>()
            for (m in matches) {
                // This is a per-model scratch directory. files was listed before it exists, so its
                // contents never reach the unmatched list, and finally removes it whatever the
                // outcome.
                val unpacked = File(work, ".unpacked-${m.model.id}")
                try {
                    val archive = m.archive
                    if (archive != null) {
                        ModelDownloader.extract(archive, unpacked, m.version)
                        // Each catalog file of the version is resolved by name inside the
                        // extracted tree through modelDownloadFile.
                        ModelManager.installLocal(context, m.model, m.version) { f -> modelDownloadFile(unpacked, f.name) }
                    } else {
                        // Split versions hand installLocal the staged file matched to each file
                        // name; matchModels only returns such a version when every name has a
                        // file.
                        ModelManager.installLocal(context, m.model, m.version) { f -> m.files[f.name] }
                    }
                    installed.add(m.model.name)
                } catch (e: Exception) {
                    // A failure affects only this model: its name goes into failed and the loop
                    // continues with the next match.
                    FileLogger.e("ModelImporter", "Import failed: ${m.model.id}: ${e.message}", e)
                    failed.add(m.model.name)
                } finally {
                    unpacked.deleteRecursively()
                }
            }

            // Whatever wasn't claimed by a matched model is surfaced to the user,
            // after what the intake itself couldn't stage.
            val unmatched = intake.skipped + files.filterNot { it in claimed }.map { f ->
                f.name.substringAfter("__")
            }

            Report(installed, unmatched, failed)
        } finally {
            // Removes every staged, extracted and unmatched file, whether the import returned or
            // threw.
            work.deleteRecursively()
        }
    }

    /**
     * 导入目录里的 tar 封装逐个处理：整包本身就是某个压缩包版本（SHA-256 命中）时保留不动，
     * 否则解出已知节点；解出过节点的封装删除，解不开的只记日志。
     */
    private fun unpackArchives(dir: File, models: List<ModelInfo>, sha256Of: (File) -> String) {
        val versions = models.flatMap { it.versions }
        // Whole-archive hashes are lowercased for a case-insensitive comparison with the archive's
        // hash; blank hashes are dropped so they can never match.
        val archiveShas = versions.filter { it.archiveUrl != null }
            .map { it.sha256.lowercase() }
            .filter { it.isNotBlank() }
            .toSet()
        // Only files with both a hash and a positive size can be extracted, because
        // unpackKnownEntries filters first by size and then by hash.
        val looseFiles = versions.flatMap { it.files }.filter { it.sha256.isNotBlank() && it.sizeBytes > 0 }
        val knownSizes = looseFiles.map { it.sizeBytes }.toSet()
        val knownShas = looseFiles.map { it.sha256.lowercase() }.toSet()
        val archives = (dir.listFiles() ?: emptyArray()).filter { it.isFile && archiveKind(it) != null }
        for (archive in archives) {
            // A wrapper that is itself a catalog archive version is left untouched for matchModels
            // to claim as a whole.
            if (sha256Of(archive).lowercase() in archiveShas) continue
            val unpacked = try {
                unpackKnownEntries(archive, dir, { it in knownSizes }, { it in knownShas })
            } catch (e: Exception) {
                FileLogger.w(
                    "ModelImporter",
                    "Not a model archive: ${archive.name.substringAfter("__")}: ${e.message}"
                )
                // unpackKnownEntries has already deleted what it extracted before rethrowing, so a
                // failed wrapper leaves only itself behind.
                emptyList()
            }
            // A wrapper that yielded nothing stays in work and is reported as unmatched unless a
            // match claims it.
            if (unpacked.isNotEmpty()) archive.delete()
        }
    }

    /**
     * 按设备能力给出语音模型档位：非低内存设备、内存 ≥ 4 GiB、核数 ≥ 4 且 CPU 不算慢时为 2，
     * 内存 ≥ 6 GiB 且主频不低时为 3，其余为 1。
     */
    fun choose(capabilities: DeviceCapabilities): DeviceModelProfile {
        // Non-positive readings are treated as unknown, the same as null.
        val memory = capabilities.totalMemoryBytes?.takeIf { it > 0L }
        val processors = capabilities.processors?.takeIf { it > 0 }
        val maxCpuKHz = capabilities.maxCpuKHz?.takeIf { it > 0L }
        val tier = PerformanceTiers.cpuTier(capabilities.cpu, PerformanceTiers.cpuThresholds)
        // 拿得到 CPU 档位就以它为准，否则看最高主频
        val slowCpu = if (tier != null) tier == PerformanceTier.LOW else maxCpuKHz != null && maxCpuKHz < 1_800_000L
        // An unknown clock counts as fast, so memory alone then decides between levels 2 and 3.
        val fastClock = maxCpuKHz == null || maxCpuKHz >= 2_200_000L
        // lowRam must be explicitly false; null blocks the higher levels, as does unknown memory
        // or core count. With lowRam false, 8 GiB, 8 cores, no tier and 2_400_000 kHz the level is
        // 3; with 5 GiB it is 2; with tier LOW it is 1.
        val level = if (capabilities.lowRam == false && memory != null && processors != null &&
            memory >= 4L * 1024 * 1024 * 1024 && processors >= 4 && !slowCpu
        ) {
            if (memory >= 6L * 1024 * 1024 * 1024 && fastClock) 3 else 2
        } else {
            1
        }
        // Level 1, 2 or 3 picks the first, second or third PerformanceTier entry in declaration
        // order; the model name is the same at every level.
        return DeviceModelProfile(PerformanceTier.entries[level - 1], "sensevoice-multilingual-int8")
    }

    /**
     * 命名无关匹配用的「已知散落文件大小集合」：只统计带 SHA-256 的文件；其中任一未标注大小
     * （sizeBytes ≤ 0）时整套大小不可用，返回 null。
     */
    internal fun knownLooseSizes(models: List<ModelInfo>): Set<Long>? {
        val files = models.flatMap { m -> m.versions.flatMap { it.files } }.filter { it.sha256.isNotBlank() }
        // An empty hashed list yields an empty set rather than null, so the gate in wants stays
        // active. A single file with sizeBytes ≤ 0 returns null and disables it: sizes 10 and 20
        // give {10, 20}, while sizes 10 and 0 give null.
        return if (files.isEmpty() || files.all { it.sizeBytes > 0 }) files.mapTo(HashSet()) { it.sizeBytes } else null
    }

    fun save(dir: File, input: InputStream, fileName: String) {
        // Strips both '/' and '\\' path parts; a blank result becomes "file".
        val clean = fileName.substringAfterLast('/').substringAfterLast('\\').ifBlank { "file" }
        // The UUID prefix keeps same-named entries from overwriting each other and follows the
        // "__" convention importFrom strips for display. With a ZipInputStream, copyTo stops at
        // the end of the current entry.
        File(dir, "${UUID.randomUUID()}__$clean").outputStream().use { out -> input.copyTo(out) }
    }

    fun unzip(dir: File, input: InputStream) {
        ZipInputStream(input.buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                // Directory entries produce no files; their members arrive as entries of their
                // own.
                if (!entry.isDirectory) {
                    // 只认末尾文件名，无论成员写的甚么目录结构都落到平面目录；防 zip slip 顺带兜了
                    save(dir, zip, entry.name.substringAfterLast('/'))
                }
                entry = zip.nextEntry
            }
        }
    }

    /** tar 封装对应的解压流类型；.zip 走 [unzip] 不过这条线 */
    internal enum class Archive { TAR, BZIP2_TAR, GZIP_TAR }

    /** 读文件头识别封装：bzip2 / gzip magic 外加 tar 的 `ustar` 标记；都不是则返回 null。 */
    internal fun archiveKind(file: File): Archive? {
        // The 262 bytes cover the ustar marker at offset 257 plus its five bytes.
        val header = ByteArray(tarUstarOffset + 5)
        val got = file.inputStream().use { stream ->
            var n = 0
            // Loops because a single read may return fewer bytes than asked; a short file stops at
            // end of stream with n below the header size.
            while (n < header.size) {
                val r = stream.read(header, n, header.size - n)
                if (r < 0) break else n += r
            }
            n
        }
        fun byte(i: Int) = header.getOrElse(i) { 0 }
        return when {
            // A compressed header is assumed to hold a tar; the inner data is only checked later,
            // when the tar reader consumes it in unpackKnownEntries.
            got >= 3 && byte(0) == 'B'.code.toByte() && byte(1) == 'Z'.code.toByte() && byte(2) == 'h'.code.toByte() -> Archive.BZIP2_TAR
            got >= 2 && byte(0) == 0x1f.toByte() && byte(1) == 0x8b.toByte() -> Archive.GZIP_TAR
            // A plain tar is recognised only if the full header could be read.
            got >= header.size && String(header, tarUstarOffset, 5, Charsets.US_ASCII) == "ustar" -> Archive.TAR
            else -> null
        }
    }

    /**
     * 从 tar 封装里解出**已知**节点：只有大小命中 [isKnownSize] 的成员才流式落盘，边写边算
     * SHA-256，哈希不在 [isKnownSha] 里的随即删掉。返回留下的文件；不是封装时返回空列表。
     * 出错时删掉已解出的文件并重抛。
     */
    internal fun unpackKnownEntries(
        archive: File,
        dir: File,
        isKnownSize: (Long) -> Boolean,
        isKnownSha: (String) -> Boolean
    ): List<File> {
        // Returns empty without further reading for unrecognised files, so callers can pass any
        // file.
        val kind = archiveKind(archive) ?: return emptyList()
        val out = mutableListOf<File>()
        try {
            archive.inputStream().buffered(64 * 1024).use { raw ->
                val decoded = when (kind) {
                    Archive.TAR -> raw
                    Archive.BZIP2_TAR -> BZip2CompressorInputStream(raw)
                    Archive.GZIP_TAR -> GzipCompressorInputStream(raw)
                }
                TarArchiveInputStream(decoded).use { tar ->
                    var e = tar.nextTarEntry
                    while (e != null) {
                        // 目录项不落盘
                        val isDir = e.linkFlag != TarConstants.LF_NORMAL &&
                            e.linkFlag != TarConstants.LF_OLDNORM &&
                            (e.linkFlag == TarConstants.LF_DIR || e.name.endsWith("/"))
                        // Entries of unknown size are never written out; nextTarEntry skips over
                        // their data.
                        if (!isDir && isKnownSize(e.size)) {
                            val clean = e.name.substringAfterLast('/').substringAfterLast('\\').ifBlank { "file" }
                            // The UUID prefix lets two entries with the same leaf name both
                            // survive.
                            val target = File(dir, "${UUID.randomUUID()}__$clean")
                            try {
                                // 边落盘边算哈希，身份不合的节点删掉不留痕
                                val digest = java.security.MessageDigest.getInstance("SHA-256")
                                target.outputStream().use { sink ->
                                    val buf = ByteArray(64 * 1024)
                                    // tar.read stops at the end of the current entry's data, so
                                    // only this entry is copied.
                                    var r = tar.read(buf)
                                    while (r >= 0) {
                                        if (r > 0) { digest.update(buf, 0, r); sink.write(buf, 0, r) }
                                        r = tar.read(buf)
                                    }
                                }
                                // Produces lowercase hex, matching the lowercased catalog hashes
                                // that callers test in isKnownSha.
                                val sha = digest.digest().joinToString("") { "%02x".format(it) }
                                // Entries that pass the size test but hash differently are
                                // dropped.
                                if (isKnownSha(sha)) out += target else target.delete()
                            } catch (ex: Exception) {
                                target.delete()
                                // The current target is removed here; the outer catch removes the
                                // files already kept.
                                throw ex
                            }
                        }
                        e = tar.nextTarEntry
                    }
                }
            }
            return out
        } catch (e: Exception) {
            out.forEach { it.delete() }
            // The archive itself is left in place; only extracted outputs are removed.
            throw e
        }
    }

    private const val tarUstarOffset = 257

    /**
     * 导入闸门（[Intake.wants]）：已知大小名单可用（[knownLooseSizes] 非 null）时，大小对不上、又不是压缩包后缀、
     * 且带 '.' 的文件不搬，记入 skipped。大小未知（≤ 0）或不带 '.' 的名字一律放行。
     */
    /**
     * 递归枚举 SAF 树下的文件（子目录也展开）。[emit]：(文件 uri, 显示名, 大小；未知为 -1)；
     * 没有文档 id 的行跳过。
     */
    fun walkTree(context: Context, treeUri: Uri, docId: String, emit: (Uri, String, Long) -> Unit) {
        val kidsUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, docId)
        // A null cursor emits nothing for this folder.
        context.contentResolver.query(
            kidsUri,
            arrayOf(
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_SIZE
            ),
            null, null, null
        )?.use { c ->
            while (c.moveToNext()) {
                // Rows without an id are skipped; a missing name falls back to the id.
                val childId = c.getString(0) ?: continue
                val name = c.getString(1) ?: childId
                if (c.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR) {
                    // Recursion is depth-first, so a subfolder's files are emitted before those of
                    // its later siblings.
                    walkTree(context, treeUri, childId, emit)
                } else {
                    // -1 marks an unknown size, which wants lets through because it checks only
                    // positive sizes.
                    val size = if (!c.isNull(3)) c.getLong(3) else -1L
                    emit(DocumentsContract.buildDocumentUriUsingTree(treeUri, childId), name, size)
                }
            }
        }
    }

    /**
     * 按 SHA-256（不分大小写）把导入目录里的文件匹配到已知版本：压缩包版本要整包命中；
     * 分片版本要求每片都有 SHA-256 且都命中。每个模型取第一个命中的版本。
     */
    internal fun matchModels(books: LinkedHashMap<String, File>, models: List<ModelInfo>): List<Match> {
        val loose = HashMap<String, File>(books.size).apply {
            // Keys are lowercased so catalog hashes match regardless of case.
            for ((d, f) in books) put(d.lowercase(), f)
        }
        return models.mapNotNull { model ->
            val found = model.versions.firstNotNullOfOrNull { version ->
                val sha = version.sha256.lowercase()
                val files = version.files
                if (version.archiveUrl != null) {
                    // An archive version needs one staged file hashing to the version's own
                    // sha256; a blank hash never matches.
                    loose[sha]?.takeIf { sha.isNotBlank() }?.let { Match(model, version, emptyMap(), it) }
                } else files.takeIf { it.isNotEmpty() }?.let { fs ->
                    if (fs.any { it.sha256.isBlank() }) return@let null // 有片段身份不可得 → 不搬
                    // Several file entries with the same hash map to the same staged file. A
                    // version with an empty list, or with any file lacking a hash, yields no
                    // match.
                    val grouped = fs.associate { it.name to loose[it.sha256.lowercase()] }
                    // Every file must be present; one missing entry rejects the whole version, and
                    // the next version is tried.
                    grouped.takeIf { g -> g.values.all { it != null } }
                        ?.let { g -> Match(model, version, g.mapValues { it.value!! }, null) }
                }
            }
            // Models with no fitting version are dropped by mapNotNull, so the result holds at
            // most one Match per model.
            found
        }
    }

    /** 一次匹配：要认领的版本，以及导入目录里命中该版本的文件。 */
    class Match(
        val model: ModelInfo,
        val version: ModelVersion,
        /** 分片版本：片段文件名 → 命中文件；压缩包版本为空 */
        val files: Map<String, File>,
        /** 压缩包版本：命中的整包；其余版本为 null */
        val archive: File?
    )
}
