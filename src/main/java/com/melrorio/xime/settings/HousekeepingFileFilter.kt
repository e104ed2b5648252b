/*
 * Picks stale files for cleanup: kind 0 takes entries untouched for 24 hours, and any other kind
 * takes cache entries untouched for 72 hours.
 */
package com.melrorio.xime.settings

import java.io.File
import java.io.FileFilter

/**
 * kind 0：修改时间早于 24 小时的条目；
 * 其他：非自管、非 webview/chromium，且自身及直接子项的最新修改时间早于 72 小时的缓存项。
 */
internal class HousekeepingFileFilter(private val kind: Int, private val now: Long): FileFilter {
    /**
     * A directory's age is the newest mtime among itself and its direct children. The walk always
     * includes the directory itself, so maxOf never sees an empty sequence.
     */
    override fun accept(f: File): Boolean = when (kind) {
        0 -> f.lastModified() < now - STALE_MTIME_MAX_AGE_MS
        else -> !StorageHousekeeping.SELF_MANAGED_CACHE.contains(f.name)
            && !f.name.contains("webview", ignoreCase = true)
            && !f.name.contains("chromium", ignoreCase = true)
            && (if (f.isDirectory) f.walk().maxDepth(1).maxOf { it.lastModified() } else f.lastModified()) <
                now - 3L * STALE_MTIME_MAX_AGE_MS
    }
}
