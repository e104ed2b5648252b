/*
 * Holds the scheme market screen's state; the search and tag filters are applied again each time
 * filteredSchemes is read.
 */
package com.melrorio.xime.viewmodel

import com.melrorio.xime.settings.MarketSchemeItem

/** 方案市场页 UI 状态 */
data class SchemaMarketUiState(
    val schemes: List<MarketSchemeItem> = emptyList(),
    val isLoading: Boolean = false,
    /** 正在下载/安装的方案 ID */
    val selectedId: String? = null,
    val progress: Float = 0f,
    val errorMessage: String? = null,
    val source: String = "",
    val updatedAt: String = "",
    val selectedVersions: Map<String, String> = emptyMap(),
    val downloadedIds: Set<String> = emptySet(),
    val downloadedVersions: Map<String, String> = emptyMap(),
    val sha256Status: Map<String, Boolean?> = emptyMap(),
    val toastMessage: String? = null,
    val searchQuery: String = "",
    val selectedTag: String? = null,
) {
    /** 有操作在进行时为该方案 ID */
    val downloadingId: String? get() = selectedId

    /** 按搜索词（名称、ID、作者、描述）和标签筛出的方案 */
    val filteredSchemes: List<MarketSchemeItem>
        get() = schemes.filter { item ->
            val s = item.scheme
            // The query is trimmed, so spaces alone match everything; otherwise name, ID, author
            // or description must contain it, ignoring case, and a chosen tag must be among the
            // scheme's tags.
            val q = searchQuery.trim()
            (q.isEmpty() || listOf(s.name, s.id, s.author, s.description).any { it.contains(q, ignoreCase = true) }) &&
                (selectedTag == null || selectedTag in s.tags)
        }
}
