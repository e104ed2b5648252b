/*
 * Runs one of two bulk statements on clipboard_entries, chosen by kind, and returns
 * getTotalChangedRows, which is read after the single step and before close.
 */
package com.melrorio.xime.clipboard.db

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room3.util.getTotalChangedRows

// kind 为 0 时取消分组条目的置顶，否则清理重复的历史条目；返回受影响的行数
suspend fun unpinGrouped(connection: SQLiteConnection, kind: Int): Int {
  if (kind == 0) {
    val _sql: String =
        "UPDATE clipboard_entries SET isPinned = 0 WHERE grouped = 1 AND isPinned = 1 AND code = '' AND isQuickSend = 0"
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      _stmt.step()
      // Example: two pinned, grouped, non-quick-send rows with empty code are both unpinned, so
      // this returns 2.
      return getTotalChangedRows(connection)
    } finally {
      _stmt.close()
    }
  } else {
    // Works only on plain history rows (not quick-send, not pinned, not grouped). It deletes a row
    // if its text, trimmed of space, tab, LF, CR, ideographic space and no-break space, equals a
    // pinned or grouped entry's trimmed text. It also deletes a row if it isn't the newest of its
    // trimmed-text group; SQLite takes the bare id from the MAX(timestamp) row. Example: unpinned
    // "a" at 1, " a" at 2 and "a\n" at 3 leave only "a\n". With a pinned "a", all three go and the
    // call returns 3.
    val _sql: String = """
        |DELETE FROM clipboard_entries WHERE
        |    isQuickSend = 0
        |    AND isPinned  = 0
        |    AND grouped   = 0
        |    AND (
        |        trim(text, ' ' || char(9) || char(10) || char(13) || char(12288) || char(160)) IN (
        |            SELECT trim(text, ' ' || char(9) || char(10) || char(13) || char(12288) || char(160))
        |            FROM clipboard_entries
        |            WHERE isQuickSend = 0 AND (isPinned = 1 OR grouped = 1)
        |        )
        |        OR id NOT IN (
        |            SELECT id FROM (
        |                SELECT id, MAX(timestamp)
        |                FROM clipboard_entries
        |                WHERE isQuickSend = 0 AND isPinned = 0 AND grouped = 0
        |                GROUP BY trim(text, ' ' || char(9) || char(10) || char(13) || char(12288) || char(160))
        |            )
        |        )
        |    )
        """.trimMargin()
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      _stmt.step()
      return getTotalChangedRows(connection)
    } finally {
      _stmt.close()
    }
  }
}
