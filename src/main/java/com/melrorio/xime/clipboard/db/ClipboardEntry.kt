/*
 * Defines the row stored in clipboard_entries: one clipboard item's text plus flags, a timestamp
 * and two further strings, with SQL column defaults that match the Kotlin defaults.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.ColumnInfo
import androidx.room3.Entity
import androidx.room3.Index
import androidx.room3.PrimaryKey

/**
 * With autoGenerate, an id of 0 lets SQLite assign the next key on insert; timestamp has no Kotlin
 * default, so callers must supply it even though the column defaults to 0.
 */
@Entity(
    tableName = "clipboard_entries",
    indices = [Index(value = ["text"])],
)
data class ClipboardEntry(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val text: String,
    @ColumnInfo(defaultValue = "''")
    val code: String = "",
    @ColumnInfo(defaultValue = "0")
    val timestamp: Long,
    @ColumnInfo(defaultValue = "0")
    val isPinned: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    val isQuickSend: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    val consumed: Boolean = false,
    @ColumnInfo(defaultValue = "''")
    val searchKey: String = "",
    @ColumnInfo(defaultValue = "0")
    val fromDevice: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    val sensitive: Boolean = false,
    @ColumnInfo(defaultValue = "0")
    val grouped: Boolean = false,
)
