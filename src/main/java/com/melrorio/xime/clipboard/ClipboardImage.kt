package com.melrorio.xime.clipboard

// 剪贴板历史共用的图片条目
data class ClipboardImage(
    val uri: String,
    val mimeType: String,
    @JvmField val timestamp: Long,
    val label: String = "图片",
    val source: String? = null,
    // 图片内容的 sha256
    val sha256: String? = null,
)
