package com.melrorio.xime.settings

import android.net.Uri

/**
 * 导出结果：写入 Download 后的 content Uri + 文件名。
 */
data class ExportResult(val uri: Uri?, val fileName: String, val savedToDownloads: Boolean = true)
