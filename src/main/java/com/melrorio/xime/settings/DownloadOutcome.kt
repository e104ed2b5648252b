package com.melrorio.xime.settings

/** 一次批量下载的结果：已下载的、失败的、清单里找不到的、本来就有的。 */
data class DownloadOutcome(
    val downloaded: List<String>,
    val failed: List<Pair<String, String>>,
    val unresolved: List<String>,
    val alreadyPresent: List<String>,
)
