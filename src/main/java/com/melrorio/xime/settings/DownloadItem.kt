package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/** 下载清单里的一个文件：地址，以及可选的 sha256 和大小。 */
@Serializable
data class DownloadItem(
    val url: String = "",
    val sha256: String? = null,
    val size: String? = null,
)
