package com.melrorio.xime.settings

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.melrorio.xime.clipboard.ClipboardExportFormat
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardImport
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.ClipboardExport
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.StringWriter
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.io.copyTo
import kotlin.io.walk
import kotlin.io.relativeTo
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds and restores the local backup archive: a ZIP of a versioned
 * `_xime_backup/` payload — `manifest.json` / `settings.json` plus one
 * `prefs/<name>.json` per SharedPreferences file — together with the raw
 * rime/ user-data files archived at the ZIP root.
 *
 * SharedPreferences keys live in a single JSON map with a stored type
 * tag so typed values (Boolean/Int/Long/Float/String/StringSet) round-trip
 * losslessly.
 */
object BackupManager {
    private const val TAG = "BackupManager"

    /** SharedPreferences files backed up as shared global settings (all keys). */
    internal val SETTINGS_PREFS = listOf("caption_mode", "handwriting", "model_download_source")

    /**
     * Prefs files that are only partly shared settings. Maps prefs name -> the
     * shared-setting keys to include; everything else in those files is skipped.
     */
    internal val PARTIAL_PREFS = mapOf(
        "clipboard_board" to setOf("card_max_lines", "image_height", "recent_image_count", "list_layout", "image_cache_mb")
    )

    /**
     * settings.json keys that are bound to this device, not user choices —
     * excluded from every backup, so an archive never carries this device's
     * deployment / sync / plugin state to another phone.
     */
    private val DEVICE_STATE_KEYS = setOf(
        "deployment_done", "builtin_schemas_merged", "deployment_hash", "rime_assets_version",
        "setup_completed", "installed_market_ids", "stt_online_plugin_id",
        "clipboard_sync_enabled", "clipboard_sync_plugin_id", "backup_plugin_id",
    )

    /**
     * filesDir subdirectories descended into when collecting app-private files
     * for `_xime_backup/files/`.
     */
    internal val BACKUP_SUBDIRS = setOf("learning-profiles", "handwriting_templates", "handwriting_training")

    /** Handwriting files (relative to filesDir), backed up only in full mode. */
    private val HANDWRITING_FILES = setOf(
        "handwriting_templates/latin.json",
        "handwriting_templates/kana_och.json",
        "handwriting_training/samples.jsonl",
    )

    /**
     * Non-sensitive, non-quick-send clipboard rows — all of them, or only the
     * pinned / grouped ones — in export order.
     */
    internal fun clipboardBackupItems(
        items: List<ClipboardItem>,
        keepGrouped: Boolean,
        isGrouped: (ClipboardItem) -> Boolean,
    ): List<ClipboardItem> =
        items.filterNot { it.sensitive }
            .filter { keepGrouped || it.isPinned || isGrouped(it) }
            .filterNot { it.isQuickSend }
            .sortedWith(compareByDescending<ClipboardItem> { it.timestamp }.thenBy { it.id })

    /**
     * Clipboard rows for a backup as JSON, each carrying its group name. With
     * [includeAll] every non-sensitive row is kept, otherwise only pinned or
     * grouped rows. Returns null when there is nothing to back up or reading fails.
     */
    fun clipboardBackupJson(context: Context, includeAll: Boolean): String? = runCatching {
        val groups = ClipboardGroupStore.getInstance(context).state.value
        val items = runBlocking {
            ClipboardManager.getInstance(context).getAllItems()
        }
        // Group membership is keyed as `text:<id>`, matching the lookup used for the exported
        // group name.
        val selected = clipboardBackupItems(items, includeAll) {
            groups.groupOf("text:${it.id}") != null
        }
        // Returning null means the archive gets no clipboard entry.
        if (selected.isEmpty()) return@runCatching null
        StringWriter().also { out ->
            ClipboardExport.write(
                selected,
                ClipboardExportFormat.JSON,
                out,
                System.currentTimeMillis(),
                { item -> groups.groupOf("text:${(item as ClipboardItem).id}")?.name },
            )
        }.toString()
    }.onFailure { Log.w(TAG, "clipboard backup skipped", it) }.getOrNull()

    /** One-shot read of the `_xime_backup/clipboard.json` entry, size-clamped. */
    internal fun clipboardEntry(bytes: ByteArray): String? = ZipInputStream(bytes.inputStream()).use { zip ->
        val entry = generateSequence { zip.nextEntry }.firstOrNull {
            // Matching on the mapped name also finds clipboard.json in legacy `_cyime_backup/`
            // archives; once found, reads on the stream return only this entry's data.
            incomingEntry(it.name) == "_xime_backup/clipboard.json"
        } ?: return@use null
        val out = ByteArrayOutputStream()
        val buf = ByteArray(64 * 1024)
        while (true) {
            val read = zip.read(buf)
            if (read < 0) break
            out.write(buf, 0, read)
            // The limit is checked after each write, so up to one 64 KiB buffer may pass 16 MiB
            // before the entry is dropped; an oversized entry yields null, never truncated text.
            if (out.size() > 16 * 1024 * 1024) return@use null
        }
        out.toString(Charsets.UTF_8.name())
    }

    /** Maps entries of legacy CyIME archives into the current backup namespace. */
    internal fun incomingEntry(name: String): String =
        if (name.startsWith("_cyime_backup/")) "_xime_backup/${name.removePrefix("_cyime_backup/")}" else name

    /** True when the archive carries a backup settings.json entry. */
    internal fun isCyimeBackup(bytes: ByteArray): Boolean = runCatching {
        // A malformed archive throws inside and is reported as false.
        ZipInputStream(bytes.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.any { incomingEntry(it.name) == "_xime_backup/settings.json" }
        }
    }.getOrDefault(false)

    /** App-private files (relative to filesDir) included in the backup archive. */
    internal fun isFilesEntry(name: String, full: Boolean): Boolean = when {
        // Custom keyboard layouts and double-pinyin schemes ride with any local backup.
        name == "custom-keyboard-layouts.json" || name == "custom-double-pinyin.json" -> true
        // The n-gram cache is personal data — only included in full backups.
        name == "user_ngram_cache.json" -> full
        // Per-schema learning stores (learning-profiles/<schemaId>.json), one level deep.
        name.startsWith("learning-profiles/") && name.endsWith(".json") &&
            name.count { it == '/' } == 1 -> full
        name in HANDWRITING_FILES -> full
        else -> false
    }

    /** Keeps only the [keepKeys] entries of a prefs JSON map. */
    internal fun keepKeys(settingsJson: String, keepKeys: Set<String>): String =
        JSONObject(settingsJson).run {
            // The keys are copied to a list first, so removal never happens while iterating the
            // live key set.
            keys().asSequence().filter { it !in keepKeys }.toList().forEach { remove(it) }
            toString()
        }

    /** JSONObject of {key: {t, v}} -> typed prefs values. */
    internal fun parsePrefs(bytes: ByteArray): LinkedHashMap<String, Any> {
        val root = JSONObject(String(bytes, Charsets.UTF_8))
        val result = LinkedHashMap<String, Any>()
        for (key in root.keys().asSequence()) {
            // A value that is not a {t, v} object throws and fails the whole parse.
            val entry = root.getJSONObject(key)
            // An unknown type tag throws, which aborts the whole file rather than skipping one
            // key.
            result[key] = when (entry.getString("t")) {
                "b" -> entry.getBoolean("v")
                "i" -> entry.getInt("v")
                "l" -> entry.getLong("v")
                "f" -> entry.getDouble("v").toFloat()
                "s" -> entry.getString("v")
                "ss" -> {
                    // A LinkedHashSet keeps the string set in archive order.
                    val values = entry.getJSONArray("v")
                    (0 until values.length()).mapTo(LinkedHashSet()) { values.getString(it) }
                }
                else -> error("不支持的设置类型: $key")
            }
        }
        return result
    }

    /** Shared-prefs map -> JSONObject of {key: {t, v}}. */
    fun prefsToJson(prefs: SharedPreferences): String {
        val root = JSONObject()
        for ((key, value) in prefs.all) {
            val entry = JSONObject()
            // Value kinds outside the six tags are left out rather than failing the export; Float
            // goes through JSON as a number and parsePrefs narrows it back with toFloat.
            when (value) {
                is Boolean -> entry.put("t", "b").put("v", value)
                is Int -> entry.put("t", "i").put("v", value)
                is Long -> entry.put("t", "l").put("v", value)
                is Float -> entry.put("t", "f").put("v", value)
                is String -> entry.put("t", "s").put("v", value)
                is Set<*> -> entry.put("t", "ss").put("v", JSONArray(value))
                else -> continue
            }
            root.put(key, entry)
        }
        return root.toString()
    }

    /**
     * Drops device-state keys ([DEVICE_STATE_KEYS] and `device_*`) from the shared
     * `settings` map before it enters a backup, so the archive never carries
     * this device's deployment/plugin state.
     */
    internal fun stripDeviceState(settingsJson: String): String =
        JSONObject(settingsJson).run {
            // The keys are copied to a list first, so removal never happens while iterating the
            // live key set; any `device_` key is dropped even if it is not in DEVICE_STATE_KEYS.
            keys().asSequence().filter { it in DEVICE_STATE_KEYS || it.startsWith("device_") }.toList()
                .forEach { remove(it) }
            toString()
        }

    /**
     * The whole entry is written from memory in one call.
     */
    private fun putEntry(zip: ZipOutputStream, name: String, bytes: ByteArray) {
        zip.putNextEntry(ZipEntry(name))
        zip.write(bytes)
        zip.closeEntry()
    }

    /**
     * Writes a self-restorable backup ZIP straight to [out] and returns the count
     * of archived user-data files. [full] includes the more sensitive personal
     * dictionaries and app-private personalization. [clipboardJson]
     * (from [clipboardBackupJson]) is embedded as `_xime_backup/clipboard.json`.
     * Lock and LOG files of userdb directories are skipped.
     */
    fun writeLocalBackup(context: Context, out: OutputStream, full: Boolean, clipboardJson: String?): Int {
        val filesDir = context.filesDir

        // rime/ files go flat at the zip root under their path relative to
        // rime/; everything else is namespaced under _xime_backup/.
        val list = mutableListOf<Pair<String, File>>()

        val rimeDir = File(filesDir, "rime")
        rimeDir.walk().filter { it.isFile }.forEach { file ->
            val relPath = file.relativeTo(rimeDir).path.replace('\\', '/')
            // Top-level custom configs (*.custom.yaml), custom twin schemas
            // (`custom_pinyin_<schema>.schema.yaml`) and themes ride with
            // every backup mode.
            if ((!relPath.contains('/') && relPath.endsWith(".custom.yaml")) ||
                (!relPath.contains('/') && relPath.startsWith("custom_pinyin_") &&
                    relPath.endsWith(".schema.yaml")) ||
                relPath.startsWith("themes/")) {
                list.add(relPath to file)
                // Always-included files skip the full-mode filter below.
                return@forEach
            }
            // Outside full mode only the always-included files above reach the archive.
            val include = if (!full) false else {
                val topDir = relPath.substringBefore('/')
                // The top path segment decides userdb handling, so every file below a `*.userdb`
                // directory is kept except the lock and log files.
                if (topDir.endsWith(".userdb")) {
                    // Librime userdb dirs ARE user-frequency data; skip lockfiles/logs.
                    relPath.substringAfterLast('/') !in setOf("LOCK", "LOG", "LOG.old")
                } else {
                    // Only `azookey/memory/` is taken recursively; the other personal files count
                    // only at the top level of rime/.
                    relPath.startsWith("azookey/memory/") ||
                    (!relPath.contains('/') && (
                    relPath.endsWith(".userdb.txt") ||
                    (relPath.startsWith("custom_phrase") && relPath.endsWith(".txt")) ||
                    relPath == "cyime_en_memory.txt" ||
                    relPath == "cyime_en_demoted.txt" ||
                    (relPath.startsWith("user_") && !relPath.startsWith("user_cyime_cells_") &&
                        relPath.endsWith(".dict.yaml"))
                    ))
                }
            }
            if (include) list.add(relPath to file)
        }

        // App-private personalization files.
        filesDir.walk()
            .onEnter { directory -> directory == filesDir || directory.name in BACKUP_SUBDIRS }
            .filter { it.isFile }
            .forEach { file ->
                val rel = file.relativeTo(filesDir).path.replace('\\', '/')
                // Descent is limited to filesDir and BACKUP_SUBDIRS, and isFilesEntry then picks
                // exact paths; learning profiles are kept only one level deep.
                if (isFilesEntry(rel, full)) list.add("_xime_backup/files/$rel" to file)
            }

        // Cell dictionaries (top-level files only).
        File(filesDir, "cell-dictionaries").listFiles().orEmpty()
            .filter { it.isFile && isCellEntry(it.name) }
            .forEach { list.add("_xime_backup/cells/${it.name}" to it) }

        // Sorting by entry name gives a stable archive order between runs.
        val entries = list.sortedBy { it.first }

        var added = 0
        // Closing the ZipOutputStream also closes the caller's [out], so the stream cannot be
        // written to after this returns.
        ZipOutputStream(out).use { zip ->
            // format 2: rime/ files at the zip root.
            putEntry(zip, "_xime_backup/manifest.json", JSONObject()
                .put("app", "CyIME")
                .put("format", 2)
                .put("versionName", "1.15.108")
                .put("versionCode", 20261551)
                .put("createdAt", System.currentTimeMillis())
                .put("personalData", full)
                .toString(2)
                .toByteArray())
            // Global settings come from `kime_settings`, with device-bound keys removed before
            // writing.
            putEntry(zip, "_xime_backup/settings.json",
                stripDeviceState(prefsToJson(context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE))).toByteArray())

            for (name in SETTINGS_PREFS) {
                val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                // An empty prefs file gets no entry at all.
                if (prefs.all.isEmpty()) continue
                putEntry(zip, "_xime_backup/prefs/$name.json", prefsToJson(prefs).toByteArray())
            }
            // Partial files keep just their shared-setting keys and are skipped
            // when none of those keys is set.
            for ((name, sharedKeys) in PARTIAL_PREFS) {
                val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
                // The file is skipped unless at least one shared-setting key is set; other keys
                // are removed by keepKeys.
                val touched = prefs.all.keys.any { it in sharedKeys }
                if (!touched) continue
                putEntry(zip, "_xime_backup/prefs/$name.json",
                    keepKeys(prefsToJson(prefs), sharedKeys).toByteArray())
            }

            // With no clipboard JSON there is no entry, and restore then finds nothing to import.
            clipboardJson?.let { putEntry(zip, "_xime_backup/clipboard.json", it.toByteArray()) }

            // Metadata entries are written first; only these user-data files are counted in
            // [added].
            for ((name, file) in entries) {
                zip.putNextEntry(ZipEntry(name))
                // A read error here propagates out of the method and leaves the archive
                // unfinished.
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
                added++
            }
        }
        Log.i(TAG, "Local backup written: files=$added personal=$full")
        return added
    }

    /**
     * Restores a backup archive written by [writeLocalBackup], then imports its
     * clipboard rows, reloads custom layouts, regenerates the double-pinyin
     * schemes and redeploys. Fails when the restore or the redeploy fails.
     */
    suspend fun importBackup(context: Context, bytes: ByteArray): Result<Unit> {
        val filesDir = context.filesDir
        val restored = RimeEngine.getInstance().restoreUserData {
            restoreArchive(filesDir, context, bytes)
        }.onSuccess {
            Log.i(TAG, "Restore done -> ${filesDir.path}")
        }.onFailure {
            Log.e(TAG, "restoreArchive failed", it)
        }
        // A failed restore returns before clipboard import, layout reload and redeploy.
        restored.exceptionOrNull()?.let { return Result.failure(it) }

        // A failed clipboard import doesn't fail the restore.
        runCatching {
            // The archive bytes are read again from the start; a missing or oversized clipboard
            // entry gives null and nothing is imported.
            val json = clipboardEntry(bytes)
            if (json != null) {
                val mgr = ClipboardManager.getInstance(context)
                mgr.importItems(ClipboardImport.parse(json))
            }
        }.onFailure { Log.w(TAG, "restore clipboard failed", it) }

        // Rebuild the in-memory custom layouts and regenerate the double-pinyin
        // schemes so the next deploy carries the restored files.
        runCatching { CustomKeyboardLayouts.load(context) }
            .onFailure { Log.w(TAG, "reload custom layouts failed", it) }
        // A failure here is only logged, so the redeploy still runs on whatever schemes are
        // present.
        runCatching {
            DoublePinyinSchemes.install(
                context,
                SchemaManager.getRimeDir(context),
            )
        }.onFailure { Log.w(TAG, "regenerate double pinyin schemes failed", it) }

        // An exception from redeploy counts as a failure, the same as a false result.
        val redeployed = runCatching { RimeConfigHelper.redeploy(context) }.getOrDefault(false)
        if (!redeployed) {
            // Restored settings stay in place; only the redeploy is reported as failed.
            return Result.failure(Exception("设置已恢复，但输入方案重新部署失败，请在方案设置中重新部署"))
        }
        return Result.success(Unit)
    }

    /** Restores [bytes] into [filesDir] and the prefs files as one transaction; throws on failure. */
    private fun restoreArchive(filesDir: File, context: Context, bytes: ByteArray) {
        BackupRestoreTransaction.restore(filesDir, BackupPreferences(context), bytes).getOrThrow()
    }

    /**
     * True for a flat cell-dictionary entry worth backing up: a `cell_*`
     * dictionary, the cell state file or a word-updates file. Built-in
     * `cell_builtin_` data is excluded, and a name carrying a path separator
     * is rejected.
     */
    internal fun isCellEntry(name: String): Boolean {
        // A separator is rejected so the entry stays a flat name directly under
        // `_xime_backup/cells/`.
        if ('/' in name || '\\' in name) return false
        // Built-in cell data also starts with `cell_`, so it must be rejected before the prefix
        // test below.
        if (name.startsWith("cell_builtin_")) return false
        return name == "state.json" ||
            (name.startsWith("cell_") &&
                (name.endsWith(".dict.yaml") || name.endsWith(".en.txt"))) ||
            (name.startsWith("word-updates-") && name.endsWith(".json"))
    }
}
