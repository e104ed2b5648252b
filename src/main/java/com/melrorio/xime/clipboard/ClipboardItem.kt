/*
 * Room entity for one text clipboard row in clipboard_items; an id of 0 lets Room assign the key
 * on insert, and code defaults to empty.
 */
package com.melrorio.xime.clipboard

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "clipboard_items")
data class ClipboardItem(
    @PrimaryKey(autoGenerate = true) @JvmField val id: Long = 0,
    @JvmField val text: String,
    @JvmField val code: String = "",
    @JvmField val timestamp: Long,
    @JvmField val isPinned: Boolean = false,
    val isQuickSend: Boolean = false,
    val consumed: Boolean = false,
    // 含敏感信息
    val sensitive: Boolean = false
)
