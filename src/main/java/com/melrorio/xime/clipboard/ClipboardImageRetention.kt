/*
 * Helpers for clipboard image caching and media list upkeep: they validate the cache size,
 * normalize media URIs, look up pinned keys with the image: prefix, choose a source and filter the
 * list after a failed refresh.
 */
package com.melrorio.xime.clipboard

/**
 * For example, clipboardImageCacheMb passes 500 through unchanged, while 300 becomes 200.
 */
val CLIPBOARD_IMAGE_CACHE_MB_OPTIONS = listOf(100, 200, 500, 1000)

// 缓存上限值解析：不在集合内回退默认 200
fun clipboardImageCacheMb(raw: Int): Int =
    raw.takeIf { it in CLIPBOARD_IMAGE_CACHE_MB_OPTIONS }
        ?: 200

// 将 external_primary 卷的媒体 uri 归一为 external
fun canonicalMediaUri(uri: String): String =
    uri.replaceFirst("content://media/external_primary/", "content://media/external/")

// 该条目的 uri 是否在固定键集合中
fun withoutFeedDuplicatesPinned(pinnedKeys: LinkedHashSet<String>, item: ClipboardImage): Boolean {
    return pinnedKeys.contains("image:" + item.uri)
}

// 优先取 content://media/ 来源，否则取 existing，再取 candidate
fun preferredImageSource(existing: String?, candidate: String?): String? =
    listOfNotNull(existing, candidate).firstOrNull { it.startsWith("content://media/") }
        ?: existing ?: candidate

// 媒体刷新失败时保留的条目：排除 exportedUris；hasPinnedBackup 为 false 时只留固定项；
// showPhotos 为 false 时照片只留固定项。
fun clipboardMediaAfterRefreshFailure(
    current: List<ClipboardImage>,
    hasPinnedBackup: Boolean,
    pinnedKeys: LinkedHashSet<String>,
    exportedUris: Set<String>,
    showPhotos: Boolean,
): ArrayList<ClipboardImage> {
    return current.filterTo(ArrayList()) {
        val pinned = pinnedKeys.contains("image:${it.uri}")
        // Exported URIs are dropped even when pinned; an unpinned 照片 item survives only if
        // hasPinnedBackup and showPhotos are both true.
        it.uri !in exportedUris && (hasPinnedBackup || pinned) && (showPhotos || it.label != "照片" || pinned)
    }
}
