package com.melrorio.xime.plugin.core.api

/** What the emoji board asks a pack for: a category or a search, at most [topK] items. */
data class EmojiQuery(val category: String?, val searchText: String?, val topK: Int)
