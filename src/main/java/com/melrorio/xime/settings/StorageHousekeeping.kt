/*
 * Finds and removes leftover temp, staging and retired entries under the cache, model and runtime
 * directories, and moves data-directory entries back to the process group. findLeftovers only
 * lists matches; removeLeftovers deletes them, or moves a set-aside model directory back to its
 * original name. register runs removal, then regrouping, then logs a cache breakdown. Regrouping
 * walks the data directory with StorageHousekeepingRegroupVisitor, passing it a per-path callback
 * that changes the group and reports the bytes affected.
 */
package com.melrorio.xime.settings

import android.system.Os
import android.system.OsConstants
import com.melrorio.xime.XimeApplication
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** 陈旧判定的基准时长：24 小时（毫秒）。 */
const val STALE_MTIME_MAX_AGE_MS: Long = 24L * 60L * 60L * 1000L

/**
 * 存储统计与清理：缓存目录明细、残留文件的查找与清理，以及数据目录的属组归口。
 */
internal object StorageHousekeeping {

    /** 已退役的模型目录名。 */
    val RETIRED_MODELS: Set<String> = setOf("predictive-text-base", "predictive-text-small")

    /** 自行管理生命周期的缓存项，不参与陈旧缓存清理。 */
    val SELF_MANAGED_CACHE: Set<String> =
        setOf("coil_cache", "clipboard_images", "updates", "stats_share", "ocr-frames", "emoji_cache")

    /** cache/ 下下载、导入、安装用的临时文件。 */
    val CACHE_TEMP = Regex(
        "^(?:model-download-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}" +
            "|model-import-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}" +
            "|schema-install-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}" +
            "|-?\\d+\\.tar\\.bz2)\$"
    )

    // ── 清理漏网落盘 ─────────────────────────────────────────────────────────

    val MODEL_STAGING = Regex(
        "^\\.(?:download|import|bundle)-.+-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"
    )

    /** 被挪开的上一版模型目录：`.<名称>-<uuid>.previous`，第 1 组为原名称。 */
    val MODEL_PREVIOUS = Regex(
        "^\\.(.+)-[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\.previous\$"
    )

    /** 未完成安装的运行时目录：`.<名称>.<uuid>.installing`。 */
    val RUNTIME_INSTALLING = Regex(
        "^\\..+\\.[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\.installing\$"
    )

    /** 文件或目录树中普通文件的总字节数。 */
    private fun treeBytes(file: File): Long = file.walk().filter { it.isFile }.sumOf { it.length() }

    /** 缓存目录总量达到 200 MB 时返回按大小排列的前 12 项明细，否则返回 null。 */
    internal fun cacheBreakdown(cacheDir: File): String? {
        // A null listFiles result, from a missing or unreadable directory, is treated as empty,
        // which gives a total of 0 and a null result.
        val breakdown = (cacheDir.listFiles() ?: emptyArray()).map { file ->
            file.name to treeBytes(file)
        }
        val total = breakdown.sumOf { it.second }
        // 200 MB is 209,715,200 bytes, so for example a 150 MB cache returns null before any
        // sorting.
        if (total < 200L * 1024L * 1024L) return null
        val top = breakdown.sortedByDescending { it.second }.take(12)
        // Totals and item sizes use integer division, so 300.9 MB prints as 300 MB and an item of
        // 1,500 bytes prints as 1k.
        return "缓存目录共 ${total / 1024L / 1024L} MB：" + top.joinToString("，") { (n, s) ->
            "$n ${(s / 1024L).toInt()}k"
        }
    }

    /**
     * 收集可清理的残留：缓存目录及其 `ocr-frames` 子目录、模型目录与运行时目录中的匹配项。
     */
    fun findLeftovers(cacheDir: File, modelsDir: File, runtimeDir: File): List<File> =
        (cacheDir.listFiles { f ->
            CACHE_TEMP.matches(f.name)
        }?.toList() ?: emptyList()) +
            File(cacheDir, "ocr-frames").listFiles { f ->
                f.name.endsWith(".db") || f.name.endsWith("-journal")
            }?.toList().orEmpty() +
            modelsDir.listFiles { f ->
                MODEL_STAGING.matches(f.name) || MODEL_PREVIOUS.matches(f.name) || f.name in RETIRED_MODELS
            }?.toList().orEmpty() +
            runtimeDir.listFiles { f ->
                RUNTIME_INSTALLING.matches(f.name)
            }?.toList().orEmpty()

    /** 清理残留文件，返回释放的字节数。 */
    fun removeLeftovers(leftovers: List<File>): Long {
        var freed = 0L
        for (f in leftovers) {
            // `.previous` 是被挪开的上一版：原目标已在就删除；原目标不在则放回原处，放回失败只记日志。
            val target = MODEL_PREVIOUS.matchEntire(f.name)?.let { File(f.parentFile, it.groupValues[1]) }
            // A .previous entry is restored only when its original name is absent, for example
            // .foo-UUID.previous becomes foo. Restored entries add nothing to freed.
            if (target != null && !target.exists()) {
                if (!f.renameTo(target)) FileLogger.w("StorageHousekeeping", "无法放回被挪开的模型 ${f.name}")
            } else {
                // The size is measured before deletion. If deleteRecursively reports any failure,
                // none of the bytes are counted, even if part of the tree was removed.
                val w = treeBytes(f)
                if (f.deleteRecursively()) freed += w
            }
        }
        return freed
    }

    /** 启动时的存储整理：清理 [leftovers]，把数据目录归回进程组，缓存过大时记下明细。 */
    fun register(app: XimeApplication, leftovers: List<File>) {
        // Removal runs first so that deleted entries are neither regrouped nor counted in the
        // cache breakdown.
        val freed = removeLeftovers(leftovers)
        val regrouped = reclaimCacheAccounting(app)
        if (freed > 0L || regrouped > 0L) {
            FileLogger.i("StorageHousekeeping", "freed $freed bytes, regrouped $regrouped bytes")
        }
        cacheBreakdown(app.cacheDir)?.let { FileLogger.w("StorageHousekeeping", it) }
    }

    // ── 缓存归口 ────────────────────────────────────────────────────────────

    /**
     * 缓存目录的属组与进程组不同时，把数据目录中（`cacheDir`/`codeCacheDir` 除外）仍属该组的条目
     * 改回进程组，返回改动的普通文件字节数；两者相同时返回 0。
     */
    fun reclaimCacheAccounting(app: XimeApplication): Long {
        // The cache directory's group is the reference: entries elsewhere that are still in that
        // group are moved to the process group.
        val ownGid = Os.stat(app.cacheDir.path).st_gid
        val processGid: Int = Os.getgid()
        if (ownGid == processGid) return 0L
        val discipline = listOfNotNull(app.cacheDir, app.codeCacheDir)
        // These canonical paths match the ones the visitor sees, because the walk also starts from
        // a canonical path. Both subtrees are skipped whole.
        val relocated = discipline.map { it.canonicalFile.toPath() }.toSet()
        val realCache = app.dataDir.canonicalFile.toPath()
        // 跳过的条目（属组不符或符号链接）返回 -1。
        val touch: (Path) -> Long = { p: Path ->
            val st = Os.lstat(p.toString())
            if (st.st_gid != ownGid || OsConstants.S_ISLNK(st.st_mode)) -1L
            else {
                // A uid of -1 leaves the owner unchanged. A failing chown throws, and the
                // visitor's runCatching drops that entry.
                Os.chown(p.toString(), -1, processGid)
                // Directories and other non-regular entries count 0 bytes, so the total reflects
                // only the sizes of regular files.
                if (OsConstants.S_ISREG(st.st_mode)) st.st_size else 0L
            }
        }
        val walk = StorageHousekeepingRegroupVisitor(relocated, touch)
        Files.walkFileTree(realCache, walk)
        return walk.total
    }
}
