package com.melrorio.xime.ui.caption

import android.net.Uri
import java.io.File

/** 已落盘字幕文件的元数据。 */
data class SavedCaption(
    val name: String,
    val modifiedMs: Long,
    val sizeBytes: Long,
    /** 非 null ⇒ 通过 Uri 访问 */
    val uri: Uri? = null,
    /** 非 null ⇒ 本地文件 */
    val file: File? = null,
)
