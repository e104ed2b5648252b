/*
 * Sets timestamp to now on the clipboard_entries row with the given id, binding now as parameter 1
 * and id as parameter 2. Each branch prepares its own statement and closes it in finally.
 */
package com.melrorio.xime.clipboard.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

// kind 为 0 时只更新时间戳，否则同时重置 consumed（仅限非常用语条目）
suspend fun updateTimestamp(connection: SQLiteConnection, kind: Int, now: Long, id: Long) {
  if (kind == 0) {
    val _sql: String = "UPDATE clipboard_entries SET timestamp = ? WHERE id = ?"
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, now)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  } else {
    // A quick-send id matches no row, so neither timestamp nor consumed changes and no error is
    // raised.
    val _sql: String = "UPDATE clipboard_entries SET timestamp = ?, consumed = 0 WHERE id = ? AND isQuickSend = 0"
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, now)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }
}
