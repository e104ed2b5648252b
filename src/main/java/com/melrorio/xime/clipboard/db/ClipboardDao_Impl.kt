/*
 * Implements ClipboardDao by preparing SQL on a connection lent by Room's performSuspending:
 * writes ask for a writable connection inside a transaction, and reads ask for a read-only one
 * without. Each method binds its arguments by placeholder position, steps the statement and closes
 * it in finally or use. Counting deletes read the changed-row count on the same connection. The
 * @Transaction methods wrap the interface default bodies in performInTransactionSuspending, so
 * their inner DAO calls commit or roll back as a unit. Rows are mapped to ClipboardEntry
 * positionally, and inserts go through ClipboardEntryInsertAdapter.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.EntityInsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.util.appendPlaceholders
import androidx.room3.util.getColumnIndexOrThrow
import androidx.room3.util.performInTransactionSuspending
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.room3.TransactorKtExecuteSQLLambda
import androidx.room3.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName", "RemoveRedundantQualifierName")
class ClipboardDao_Impl(
  __db: RoomDatabase,
) : ClipboardDao {
  /**
   * Set once in init and used by every query and transaction below.
   */
  private val db: RoomDatabase

  /** The database, for flows and transactions run outside the DAO. */
  internal val __db: RoomDatabase get() = db

  /**
   * Built once and reused for each insert.
   */
  private val insertAdapterOfClipboardEntry: EntityInsertAdapter<ClipboardEntry>
  init {
    // Inside init, __db names the constructor parameter, not the internal getter, which would read
    // db before it is set.
    this.db = __db
    this.insertAdapterOfClipboardEntry = ClipboardEntryInsertAdapter()
  }

  /**
   * The text is bound first and the id second, matching the SQL placeholders rather than the
   * method's parameter order.
   */
  public override suspend fun deleteHistoryCopies(id: Long, text: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_entries WHERE isQuickSend = 0 AND grouped = 0 AND text = ? AND id <> ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, text)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // Runs the delete. finally closes the statement even if a bind or the step throws.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all rows, quick-send included; use closes the statement.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_entries"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * trimMargin drops the | margins, so the SQL matches the annotation's query.
   */
  public override suspend fun deleteDuplicateHistory(): Int = performSuspending(db, false, true) { _connection ->
    val _sql: String = """
        |
        |            DELETE FROM clipboard_entries
        |            WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0
        |              AND id NOT IN (SELECT MIN(id) FROM clipboard_entries WHERE isQuickSend = 0 GROUP BY text)
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      // Must run right after step, on the same connection, before any other statement, or it would
      // report that statement's count.
      getTotalChangedRows(_connection).toInt()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun unpinGrouped(): Int = performSuspending(db, false, true) { _connection ->
    val _sql: String = """
        |
        |            UPDATE clipboard_entries SET isPinned = 0
        |            WHERE isPinned = 1 AND grouped = 1 AND isQuickSend = 0
        |        
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
      getTotalChangedRows(_connection).toInt()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The SQL is built before a connection is taken, with exactly one placeholder per id, so the
   * bind loop below must cover the whole list.
   */
  public override suspend fun deleteClipboardByIds(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM clipboard_entries WHERE isQuickSend = 0 AND id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding starts at 1 and advances once per id, in list order.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAllClipboard(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_entries WHERE isQuickSend = 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun setSearchKey(id: Long, key: String): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE clipboard_entries SET searchKey = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun setGrouped(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The first placeholder is the grouped value itself, which shifts the ids to start at index 2.
    _stringBuilder.append("UPDATE clipboard_entries SET grouped = ? WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // For ids [4, 9] the SQL reads "grouped = ? WHERE id IN (?,?)" and binds 1, 4, 9.
        _stmt.bindLong(_argIndex, 1L)
        _argIndex = 2
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun migrateQuickSendToPinned(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = """
        |
        |            UPDATE clipboard_entries SET isPinned = 1
        |            WHERE isQuickSend = 1 AND isPinned = 0
        |        
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Read-only connection, outside a transaction.
   */
  public override suspend fun countUnpinned(): Int {
    val _sql: String = "SELECT COUNT(*) FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // An aggregate without GROUP BY always yields one row, so the error branch is not expected
        // to run.
        if (_stmt.step()) {
          val _result: Int
          val _tmp: Int
          // Narrows the Long count to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
          _result
        } else  {
          error("No result found for prepared SQL query.")
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countReceived(): Int {
    val _sql: String = "SELECT COUNT(*) FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) {
          val _result: Int
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
          _result
        } else  {
          error("No result found for prepared SQL query.")
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearUnpinned(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun ungroupAll(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE clipboard_entries SET grouped = 0 WHERE grouped = 1 AND isQuickSend = 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * One aggregate row, read as a Long with no narrowing.
   */
  public override suspend fun storedBytes(): Long {
    val _sql: String = "SELECT COALESCE(SUM(LENGTH(text)), 0) FROM clipboard_entries"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) {
          val _result: Long
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
          _result
        } else  {
          error("No result found for prepared SQL query.")
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun receivedBytes(): Long {
    val _sql: String = "SELECT COALESCE(SUM(LENGTH(text)), 0) FROM clipboard_entries WHERE fromDevice = 1 AND consumed = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) {
          val _result: Long
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
          _result
        } else  {
          error("No result found for prepared SQL query.")
        }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Delegates to the adapter, which returns the id of the inserted row.
   */
  public override suspend fun insert(entry: ClipboardEntry): Long = performSuspending(db, false, true) { _connection ->
    insertAdapterOfClipboardEntry.insertAndReturnId(_connection, entry)
  }

  /**
   * Column indexes are looked up by name once before stepping. A missing column throws instead of
   * reading the wrong slot.
   */
  public override suspend fun findSameText(text: String): ClipboardEntry? {
    val _sql: String = "SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND text = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, text)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt, "isPinned")
        val _columnIndexOfIsQuickSend: Int = getColumnIndexOrThrow(_stmt, "isQuickSend")
        val _columnIndexOfConsumed: Int = getColumnIndexOrThrow(_stmt, "consumed")
        val _columnIndexOfSearchKey: Int = getColumnIndexOrThrow(_stmt, "searchKey")
        val _columnIndexOfFromDevice: Int = getColumnIndexOrThrow(_stmt, "fromDevice")
        val _columnIndexOfSensitive: Int = getColumnIndexOrThrow(_stmt, "sensitive")
        val _columnIndexOfGrouped: Int = getColumnIndexOrThrow(_stmt, "grouped")
        val _result: ClipboardEntry?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsPinned: Boolean
          // Any nonzero stored value reads as true.
          _tmpIsPinned = _stmt.getLong(_columnIndexOfIsPinned) != 0L
          val _tmpIsQuickSend: Boolean
          _tmpIsQuickSend = _stmt.getLong(_columnIndexOfIsQuickSend) != 0L
          val _tmpConsumed: Boolean
          _tmpConsumed = _stmt.getLong(_columnIndexOfConsumed) != 0L
          val _tmpSearchKey: String
          _tmpSearchKey = _stmt.getText(_columnIndexOfSearchKey)
          val _tmpFromDevice: Boolean
          _tmpFromDevice = _stmt.getLong(_columnIndexOfFromDevice) != 0L
          val _tmpSensitive: Boolean
          _tmpSensitive = _stmt.getLong(_columnIndexOfSensitive) != 0L
          val _tmpGrouped: Boolean
          _tmpGrouped = _stmt.getLong(_columnIndexOfGrouped) != 0L
          // Arguments are positional, so this order must follow ClipboardEntry's constructor
          // parameters.
          _result = ClipboardEntry(_tmpId,_tmpText,_tmpCode,_tmpTimestamp,_tmpIsPinned,_tmpIsQuickSend,_tmpConsumed,_tmpSearchKey,_tmpFromDevice,_tmpSensitive,_tmpGrouped)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Timestamp is bound first, then id, as in the SQL.
   */
  public override suspend fun refreshCopiedItem(timestamp: Long, id: Long): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE clipboard_entries SET timestamp = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns how many rows the delete removed, read from the same connection.
   */
  public override suspend fun deleteHistoryBefore(cutoff: Long): Int = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0 AND timestamp < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoff)
      _stmt.step()
      getTotalChangedRows(_connection).toInt()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteSensitiveHistoryBefore(cutoff: Long): Int = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM clipboard_entries WHERE sensitive = 1 AND isPinned = 0 AND grouped = 0 AND isQuickSend = 0 AND timestamp < ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, cutoff)
      _stmt.step()
      getTotalChangedRows(_connection).toInt()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the interface default body in one transaction; super@ClipboardDao_Impl selects the
   * ClipboardDao implementation.
   */
  public override suspend fun addPinned(text: String, code: String, now: Long, searchKey: String): Long = performInTransactionSuspending(db) {
    super@ClipboardDao_Impl.addPinned(text, code, now, searchKey)
  }

  public override suspend fun addReceived(text: String, now: Long, searchKey: String, maxItems: Int, maxBytes: Long): Long = performInTransactionSuspending(db) {
    super@ClipboardDao_Impl.addReceived(text, now, searchKey, maxItems, maxBytes)
  }

  public override suspend fun addToGroup(text: String, code: String, now: Long, searchKey: String): Long = performInTransactionSuspending(db) {
    super@ClipboardDao_Impl.addToGroup(text, code, now, searchKey)
  }
  /**
   * Fetches at most one row and maps it with readEntry; null when the id is absent.
   */
  public override suspend fun findById(id: Long): ClipboardEntry? = performSuspending(db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM clipboard_entries WHERE id = ?")
    try {
      _stmt.bindLong(1, id)
      if (_stmt.step()) readEntry(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  @Suppress("UNCHECKED_CAST")
  public override suspend fun getAll(): List<ClipboardEntry> =
      performSuspending(db, true, false, TransactorKtExecuteSQLLambda(2, null, 15) as suspend (SQLiteConnection) -> List<ClipboardEntry>)

  /**
   * Placeholders are bound by fixed position 1 to 4 to match the SQL.
   */
  public override suspend fun replaceCopiedText(id: Long, text: String, code: String?, now: Long): Unit = performSuspending(db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE clipboard_entries SET text = ?, code = COALESCE(?, code), timestamp = ? WHERE id = ?")
    try {
      _stmt.bindText(1, text)
      // Binding NULL for a missing code lets COALESCE keep the stored code.
      if (code == null) _stmt.bindNull(2) else _stmt.bindText(2, code)
      _stmt.bindLong(3, now)
      _stmt.bindLong(4, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun setSensitive(id: Long, flag: Boolean): Unit = performSuspending(db, false, true) { _connection ->
    com.melrorio.xime.clipboard.db.setSensitive(_connection, 0, id, flag)
  }

  public override suspend fun setPinned(id: Long, pinned: Boolean): Unit = performSuspending(db, false, true) { _connection ->
    com.melrorio.xime.clipboard.db.setSensitive(_connection, 1, id, pinned)
  }

  public override suspend fun updateTimestamp(id: Long, now: Long): Unit = performSuspending(db, false, true) { _connection ->
    com.melrorio.xime.clipboard.db.updateTimestamp(_connection, 1, now, id)
  }

  public override suspend fun markConsumed(text: String): Unit = performSuspending(db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("UPDATE clipboard_entries SET consumed = 1 WHERE text = ? AND isQuickSend = 0")
    try {
      _stmt.bindText(1, text)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Each search variant passes the pattern unchanged to a read-only block outside a transaction.
   */
  public override suspend fun search(pattern: String): List<ClipboardEntry> =
      performSuspending(db, true, false, ClipboardDaoSearchLambda(pattern)::search)

  public override suspend fun searchByKey(pattern: String): List<ClipboardEntry> =
      performSuspending(db, true, false, ClipboardDaoSearchLambda(pattern)::searchByKey)

  public override suspend fun searchByDigits(pattern: String): List<ClipboardEntry> =
      performSuspending(db, true, false, ClipboardDaoSearchLambda(pattern)::searchByDigits)

  public override suspend fun findLatestByText(text: String): ClipboardEntry? =
      performSuspending(db, true, false, ClipboardDaoSearchLambda(text)::findLatestByText)

  @Suppress("UNCHECKED_CAST")
  public override suspend fun missingSearchKeys(): List<SearchKeySource> =
      performSuspending(db, true, false, TransactorKtExecuteSQLLambda(2, null, 14) as suspend (SQLiteConnection) -> List<SearchKeySource>)

  public override suspend fun deleteOldestUnpinned(limit: Int): Unit =
      performSuspending(db, false, true, com.melrorio.xime.clipboard.sync.deleteUnpinned(limit))

  public override suspend fun deleteOldestReceived(limit: Int): Unit =
      performSuspending(db, false, true, com.melrorio.xime.clipboard.sync.deleteQuickSend(limit))

  /**
   * The lookup, insert or update, and the duplicate delete all share one transaction, so no other
   * writer can slip a same-text row in between.
   */
  public override suspend fun upsert(text: String, now: Long, searchKey: String, fromDevice: Boolean, sensitive: Boolean): Boolean = performInTransactionSuspending(db) {
    super@ClipboardDao_Impl.upsert(text, now, searchKey, fromDevice, sensitive)
  }

  /**
   * The age delete, count and oldest-row delete share one transaction, so the count matches the
   * rows being trimmed.
   */
  public override suspend fun trimHistory(maxCount: Int, cutoff: Long): Int = performInTransactionSuspending(db) {
    super@ClipboardDao_Impl.trimHistory(maxCount, cutoff)
  }

  /**
   * Readers never see the state where all rows are ungrouped but the new ids are not yet set.
   */
  public override suspend fun syncGrouped(ids: List<Long>): Unit = performInTransactionSuspending(db) {
    super@ClipboardDao_Impl.syncGrouped(ids)
  }

  /**
   * Looks up each column by name on every call and builds the entry in the same positional order
   * as findSameText.
   */
  private fun readEntry(_stmt: SQLiteStatement): ClipboardEntry = ClipboardEntry(
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
    _stmt.getText(getColumnIndexOrThrow(_stmt, "text")),
    _stmt.getText(getColumnIndexOrThrow(_stmt, "code")),
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "timestamp")),
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "isPinned")) != 0L,
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "isQuickSend")) != 0L,
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "consumed")) != 0L,
    _stmt.getText(getColumnIndexOrThrow(_stmt, "searchKey")),
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "fromDevice")) != 0L,
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "sensitive")) != 0L,
    _stmt.getLong(getColumnIndexOrThrow(_stmt, "grouped")) != 0L,
  )
}
