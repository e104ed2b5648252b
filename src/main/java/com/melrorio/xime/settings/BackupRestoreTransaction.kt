/*
 * Unpacks an in-memory zip and maps each entry either to a preference payload or to a file under
 * the root, checking the whole archive before anything changes. File entries go through the local
 * path resolver and are copied into a random staging directory. Current files, leftover userdb
 * files and preference snapshots are then saved beside them. Commit writes the files, deletes
 * stale files and stores preferences. Any exception during commit replays the saved copies and
 * snapshots, and the error comes back as a failed Result.
 */
package com.melrorio.xime.settings

import java.io.File
import java.util.UUID
import java.util.regex.Pattern
import java.util.zip.ZipInputStream

/**
 * Restores a backup archive as one transaction: every entry is staged first,
 * then committed; a failed commit rolls files and preferences back.
 */
internal object BackupRestoreTransaction {
    /**
     * These runtime file names are never treated as stale when other files in a .userdb directory
     * are cleared.
     */
    private val LEVELDB_RUNTIME = setOf("LOCK", "LOG", "LOG.old")

    /**
     * Synchronized on the object monitor, so two restores never interleave their staging and
     * commit.
     */
    @Synchronized
    fun restore(rootDirectory: File, navContext: BackupPreferences, bytes: ByteArray): Result<Unit> {
        // Resolves a relative entry path inside root, or null when the path is unsafe.
        fun target(root: File, relative: String): File? {
            // Rejects blank, absolute, backslash and drive-letter paths, so "C:x" or "/etc/x"
            // return null.
            if (relative.isBlank() || relative.startsWith("/") || '\\' in relative ||
                Pattern.compile("^[A-Za-z]:").matcher(relative).find()
            ) {
                println("备份包包含非法路径: $relative")
                return null
            }
            // A ".." segment is refused even when it would resolve inside root, as "a/../b" would.
            if (relative.split('/').any { it == ".." }) {
                println("备份包包含非法路径: $relative")
                return null
            }
            // Canonicalizing resolves symlinks. The separator suffix rejects root itself and
            // siblings such as "rime2" next to "rime".
            val file = File(root, relative).canonicalFile
            if (!file.path.startsWith(root.canonicalPath + File.separator)) {
                println("备份包路径越界: $relative")
                return null
            }
            return file
        }

        // Staging lives under rootDirectory, and a fresh UUID keeps each run's old-, new- and
        // stray- copies apart.
        val work = File(rootDirectory, ".restore-${UUID.randomUUID()}")
        val replacements = mutableListOf<Pair<File, File>>() // target to transaction copy
        // Each target maps to its pre-restore copy, or to null when it did not exist, so rollback
        // knows to delete it.
        val originals = linkedMapOf<File, File?>()
        val navPayloads = linkedMapOf<String, ByteArray>()
        val navRollback = linkedMapOf<String, ByteArray?>()
        // Targets first filled from cyime.custom.yaml; a later direct entry may overwrite them.
        val customizedRime = mutableSetOf<File>()
        val deletedStalePairs = mutableListOf<Pair<File, File>>()
        val staleFiles = mutableListOf<File>()
        // Set when any rollback step fails, so the staging copies are kept for recovery.
        var cleanupFailed = false

        try {
            if (!work.mkdirs()) error("无法创建恢复暂存目录")
            var entries = 0
            // Entry names must be unique after BackupManager.incomingEntry maps them.
            val incomingKeys = HashSet<String>()
            ZipInputStream(bytes.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (entry.isDirectory) {
                        zip.closeEntry()
                        continue
                    }
                    val name = BackupManager.incomingEntry(entry.name)
                    require(incomingKeys.add(name)) { "备份包包含重复条目: $name" }
                    val internal = name.removePrefix("_xime_backup/")
                    val knownInternal = name.startsWith("_xime_backup/")
                    // Maps preference entries to keys: settings.json becomes kime_settings, and
                    // plugin_configs/foo.json becomes plugin_cfg_foo. prefs/x.json is used only
                    // when x is in the two allowed sets. Otherwise it falls through and is skipped
                    // as unknown.
                    val navName = when {
                        knownInternal && internal == "settings.json" -> "kime_settings"
                        knownInternal && internal.startsWith("plugin_configs/") && internal.endsWith(".json") -> {
                            val id = internal.removePrefix("plugin_configs/").removeSuffix(".json")
                            require(id.isNotBlank() && '/' !in id && '\\' !in id && id != "..") { "插件配置标识无效" }
                            "plugin_cfg_$id"
                        }
                        knownInternal && internal.startsWith("prefs/") && internal.endsWith(".json") -> {
                            val prefName = internal.removePrefix("prefs/").removeSuffix(".json")
                            prefName.takeIf {
                                it in BackupManager.SETTINGS_PREFS || it in BackupManager.PARTIAL_PREFS
                            }
                        }
                        else -> null
                    }
                    if (navName != null) {
                        val payload = zip.readBytes()
                        // The raw payload is validated before settings are passed through
                        // NewerBackupNames.incomingSettings.
                        BackupPreferences.validate(payload)
                        navPayloads[navName] = if (knownInternal && internal == "settings.json") {
                            NewerBackupNames.incomingSettings(payload)
                        } else payload
                        entries += 1
                        zip.closeEntry()
                        continue
                    }
                    // The cyime custom file is written as xime.custom.yaml inside rime.
                    val rimeCustom = !knownInternal && name == "cyime.custom.yaml"
                    val target = when {
                        !knownInternal -> target(File(rootDirectory, "rime"), if (rimeCustom) "xime.custom.yaml" else name)
                            ?: error("备份包包含非法路径: $name")
                        internal == "plugins.xml" ->
                            File(rootDirectory, "plugins.xml")
                        internal.startsWith("plugins/") ->
                            target(File(rootDirectory, "plugins"), internal.removePrefix("plugins/"))
                                ?: error("备份包包含非法路径: $name")
                        internal.startsWith("files/") ->
                            internal.removePrefix("files/").also {
                                require(BackupManager.isFilesEntry(it, full = true)) { "备份包包含未知文件: $it" }
                            }.let { file ->
                                target(rootDirectory, file) ?: error("备份包包含非法路径: $name")
                            }
                        internal.startsWith("cells/") ->
                            internal.removePrefix("cells/").also { require(BackupManager.isCellEntry(it)) { "备份包包含未知文件: $it" } }
                                .let { cell -> target(File(rootDirectory, "cell-dictionaries"), cell) ?: error("备份包包含非法路径: $name") }
                        else -> null
                    }
                    // Internal entries with no known prefix still count toward entries but are not
                    // written.
                    if (target == null) {
                        entries += 1
                        zip.closeEntry()
                        continue
                    }
                    // A repeat target is allowed only between the two custom-yaml names, and the
                    // direct name always wins. With cyime first, it is recorded in customizedRime
                    // and then replaced. With xime.custom.yaml first, the later cyime entry is
                    // skipped.
                    val previous = replacements.indexOfFirst { it.first == target }
                    require(previous < 0 || rimeCustom || target in customizedRime) { "备份包目标重复" }
                    if (previous >= 0 && rimeCustom) {
                        entries += 1
                        zip.closeEntry()
                        continue
                    }
                    if (previous >= 0) replacements.removeAt(previous)
                    if (rimeCustom) customizedRime += target
                    // The running entries count gives each staged copy a distinct name.
                    val copy = File(work, "new-$entries")
                    copy.outputStream().use { out -> zip.copyTo(out) }
                    replacements += target to copy
                    entries += 1
                    zip.closeEntry()
                }
            }
            // Counts every non-directory entry, including skipped ones, so only an archive of
            // nothing but directories fails here.
            require(entries > 0) { "备份包为空" }
            // 任一文件或条目非法时直接拒绝整包，不能先清旧库再解析后续内容造成部分恢复。

            navPayloads.keys.forEach { navRollback[it] = navContext.snapshot(it) }
            // A target that is a directory aborts the restore before anything is overwritten.
            // Existing files are copied to old-index first.
            replacements.forEachIndexed { index, (target, _) ->
                require(!target.exists() || target.isFile) { "恢复目标不是文件: ${target.name}" }
                originals[target] = if (target.exists()) File(work, "old-$index").also { backup ->
                    target.copyTo(backup)
                } else null
            }
            val rimeDir = File(rootDirectory, "rime").canonicalFile
            val replacedTargets = replacements.map { it.first }.toSet()
            staleFiles += replacements.map { it.first.parentFile }.distinct()
                .filter { dir ->
                    dir.name.endsWith(".userdb") && dir.parentFile?.canonicalFile == rimeDir
                }
                .flatMap { dir -> dir.listFiles().orEmpty().filter { it.isFile && it !in replacedTargets } }
                .filterNot { it.name in LEVELDB_RUNTIME }
            // Each stale file is backed up as stray-index before deletion, so rollback can restore
            // it.
            staleFiles.forEachIndexed { index, file ->
                File(work, "stray-$index").also { backup ->
                    file.copyTo(backup)
                    deletedStalePairs += file to backup
                }
            }
            // Commit order is files, then stale deletions, then preferences. A failure at any
            // point rolls all three back.
            try {
                replacements.forEach { (target, source) ->
                    if (!target.parentFile.isDirectory) check(target.parentFile.mkdirs()) { "无法创建恢复目录" }
                    source.copyTo(target, overwrite = true)
                }
                staleFiles.forEach { file ->
                    if (file.exists() && !file.delete()) error("无法清理旧词库文件: ${file.name}")
                }
                navPayloads.forEach { (key, value) -> navContext.restore(key, bytes = value) }
            } catch (failure: Exception) {
                // Walks targets in reverse. A null backup means the file was new, so it is
                // deleted; otherwise the old copy is written back. Targets not yet written are
                // restored as well, which leaves them as they were.
                originals.entries.reversed().forEach { (target, backup) ->
                    try {
                        if (backup == null) check(!target.isFile || target.delete())
                        else backup.copyTo(target, overwrite = true)
                    } catch (cleanup: Exception) {
                        failure.addSuppressed(cleanup)
                        cleanupFailed = true
                    }
                }
                // Only stale files now missing are copied back, so ones never deleted are left
                // alone.
                deletedStalePairs.forEach { (target, backup) ->
                    if (!target.exists()) try {
                        backup.copyTo(target)
                    } catch (cleanup: Exception) {
                        failure.addSuppressed(cleanup)
                        cleanupFailed = true
                    }
                }
                // Every snapshotted key is restored, even if commit failed before reaching
                // preferences.
                navRollback.forEach { (key, previous) ->
                    try {
                        navContext.restore(key, true, previous)
                    } catch (cleanup: Exception) {
                        failure.addSuppressed(cleanup)
                        cleanupFailed = true
                    }
                }
                // Rollback errors ride along as suppressed exceptions on the original failure.
                throw failure
            }
        } catch (failure: Exception) {
            return Result.failure(failure)
        } finally {
            // When rollback failed, the staging directory stays on disk with its old- and stray-
            // copies.
            if (!cleanupFailed) work.deleteRecursively()
        }
        // Reached only when staging and commit both finished without an exception.
        return Result.success(Unit)
    }
}
