package com.melrorio.xime.model

import android.content.Context
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.io.InputStream
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Imports model files picked by the user into the model layout.
 *
 * Only models whose required files are *all* present get imported; anything that
 * doesn't belong to the catalog is reported back instead of silently dropped.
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
        fun message(): String = buildString {
            if (installed.isNotEmpty()) append("已导入：${installed.joinToString("、")}")
            if (failed.isNotEmpty()) {
                if (isNotEmpty()) append("；")
                append("导入失败：${failed.joinToString("、")}")
            }
            if (unmatched.isNotEmpty()) {
                if (isNotEmpty()) append("；")
                append("${unmatched.size} 个文件不属于任何已知模型" +
                    "(${unmatched.take(3).joinToString("、")}${if (unmatched.size > 3) " 等" else ""})")
            }
            // This is shown only when nothing was installed, failed or left unmatched.
            if (isEmpty()) append("没有找到可导入的文件")
        }
    }

    /** A model whose required files were all found, staged at [files]. */
    data class Match(
        val model: ModelInfo,
        val version: ModelVersion,
        val files: Map<ModelFile, File>,
        /** The model's archive among the staged files, if any. */
        val archive: File?,
    )

    /**
     * Collects what the user hands over, staging each item in the work directory
     * as `<index>__<display name>`.
     */
    class Intake internal constructor(
        private val work: File,
        private val knownSizes: Set<Long>,
    ) {
        /** Display names of items that could not be staged or recognised. */
        internal val skipped = ArrayList<String>()

        private var staged = 0

        /** Archives and files named as their model expects them, staged as they are. */
        fun archives(items: List<Pair<String, () -> InputStream?>>) {
            for ((display, open) in items) stage(display, open)
        }

        /**
         * Loose files: kept only when their size matches a byte count some model
         * declares, otherwise reported back as unmatched.
         */
        fun looseFiles(items: List<Pair<String, () -> InputStream?>>) {
            for ((display, open) in items) {
                val file = stage(display, open) ?: continue
                // A size that no single file declares removes the staged copy and reports the item
                // as unmatched.
                if (file.length() !in knownSizes) {
                    file.delete()
                    skipped.add(display)
                }
            }
        }

        /** Copies one picked item into the work directory; records it as skipped when it has no data. */
        private fun stage(display: String, open: () -> InputStream?): File? {
            val input = open()
            if (input == null) {
                skipped.add(display)
                return null
            }
            // The running index keeps two picks with the same display name from overwriting each
            // other. Only the last path segment is kept, so the third staged item "a/b.bin"
            // becomes "2__b.bin".
            val dest = File(work, "${staged++}__${display.substringAfterLast('/')}")
            input.use { source -> dest.outputStream().use { source.copyTo(it) } }
            return dest
        }
    }

    suspend fun importFrom(context: Context, gather: Intake.() -> Unit): Report = withContext(Dispatchers.IO) {
        val work = File(context.cacheDir, "model-import-${UUID.randomUUID()}").apply { mkdirs() }
        try {
            val models = ModelManager.allModels()
            val intake = Intake(work, knownLooseSizes(models)).apply(gather)
            val originalName = HashMap<File, String>()  // staged file -> file name
            // This strips only the first "__", so "0__x__y" maps back to "x__y". Extracted archive
            // entries carry no prefix, and substringAfter returns their whole name.
            val nameOf: (File) -> String = { f -> originalName.getOrPut(f) { f.name.substringAfter("__") } }

            unpackArchives(work, models, nameOf)

            // Pool everything staged by its original name and collect the files claimed by any matched model.
            val files = work.walk().filter { it.isFile }.toList()
            // When two staged files share an original name, the later one in the walk wins.
            val pool = files.associateBy(nameOf)
            val matches = matchModels(pool, models)
            val claimed = matches.flatMap { m ->
                m.files.values + listOfNotNull(m.archive)
            }.toSet()

            // Install each match as a local model.
            val installed = ArrayList<String>()
            val failed = ArrayList<String>()
            // A failing model is logged and reported without stopping the remaining installs.
            for (m in matches) {
                try {
                    ModelManager.installLocal(context, m.model, m.version) { file -> m.files[file] }
                    installed.add(m.model.name)
                } catch (e: Exception) {
                    FileLogger.e("ModelImporter", "Import failed: ${m.model.id}: ${e.message}", e)
                    failed.add(m.model.name)
                }
            }

            // Whatever wasn't claimed by a matched model is surfaced to the user,
            // after what the intake itself couldn't stage.
            val unmatched = intake.skipped + files.filterNot { it in claimed }.map { f ->
                f.name.substringAfter("__")
            }

            Report(installed, unmatched, failed)
        } finally {
            // Staged and extracted files are removed whether the import returns or throws.
            work.deleteRecursively()
        }
    }

    /** Extracts every staged model archive (`<model id>.zip`) next to it, keeping entries inside the target directory. */
    private fun unpackArchives(dir: File, models: List<ModelInfo>, nameOf: (File) -> String) {
        val archiveNames = models.map { "${it.id}.zip" }.toSet()
        val archives = dir.walk().filter { it.isFile && nameOf(it) in archiveNames }.toList()
        for (archive in archives) {
            // The target directory keeps the staging prefix, so "0__m.zip" extracts into "0__m/",
            // next to any other copy of the same archive.
            val out = File(dir, archive.nameWithoutExtension)
            val root = out.canonicalPath + File.separator
            ZipInputStream(archive.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val dest = File(out, entry.name)
                    // Entries whose canonical path falls outside the extraction directory are
                    // skipped. The trailing separator keeps a sibling such as "m2" from passing as
                    // a prefix of "m". Directories are skipped because parents are created for
                    // each file.
                    if (entry.isDirectory || !dest.canonicalPath.startsWith(root)) continue
                    dest.parentFile?.mkdirs()
                    dest.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }

    /** Models whose resolved version has every file in [poolByOriginalName], looked up by file name. */
    internal fun matchModels(
        poolByOriginalName: Map<String, File>,
        models: List<ModelInfo>,
    ): List<Match> {
        val results = mutableListOf<Match>()
        for (m in models) {
            // Resolve once per model, not twice.
            val version = m.resolvedVersion() ?: continue
            val resolved = version.files.associateWith { f ->
                poolByOriginalName[f.path.substringAfterLast('/')]
            }
            // A model is only matched when every required file is found. After this check no value
            // is null, which the cast below relies on.
            if (resolved.values.any { it == null }) continue
            @Suppress("UNCHECKED_CAST")
            results.add(Match(m, version, resolved as Map<ModelFile, File>, poolByOriginalName["${m.id}.zip"]))
        }
        return results
    }

    /**
     * Byte lengths that identify one unique file among [models]' required files.
     *
     * A size is weaker proof than a name, so only sizes declared by exactly one
     * file are kept; a shared size identifies nothing.
     */
    internal fun knownLooseSizes(models: List<ModelInfo>): Set<Long> {
        val counts = mutableMapOf<Long, Int>()
        // Sizes of zero or less are ignored, so an undeclared size never identifies a file.
        for (m in models) for (f in m.files) if (f.size > 0) counts.merge(f.size, 1, Int::plus)
        // With declared sizes 10, 10 and 20, only 20 is kept.
        return counts.filterValues { it == 1 }.keys
    }
}
