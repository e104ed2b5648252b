package com.melrorio.xime.plugin.core.api

/** One result a plugin offers: text to commit, or an image (emoji packs) shown from [imageUrl]. */
data class PluginResultItem(
    val id: String,
    val text: String,
    val imageUrl: String? = null,
    /** What a pick types, where it differs from the [text] shown. */
    val insertText: String? = null,
)
