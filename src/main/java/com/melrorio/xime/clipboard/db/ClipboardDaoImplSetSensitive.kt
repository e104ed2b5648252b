/*
 * Sets one flag, bound as 1 or 0, on the clipboard_entries row with the given id. Each call
 * prepares its own statement and closes it in finally, even when step throws.
 */
package com.melrorio.xime.clipboard.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// kind 为 0 时更新敏感标记，否则更新置顶状态
suspend fun setSensitive(connection: SQLiteConnection, kind: Int, id: Long, flag: Boolean, ) {
  if (kind == 0) {
    val _sql: String = "UPDATE clipboard_entries SET sensitive = ? WHERE id = ?"
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, if (flag) 1L else 0L)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  } else {
    // 只更新非常用语（isQuickSend = 0）条目的置顶状态
    val _sql: String = "UPDATE clipboard_entries SET isPinned = ? WHERE id = ? AND isQuickSend = 0"
    // A quick-send id, or an id that doesn't exist, matches no row here, and the call still
    // returns normally without signalling it.
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, if (flag) 1L else 0L)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
