package com.melrorio.xime.clipboard.db

import androidx.room3.Dao
import androidx.room3.Insert
import androidx.room3.Query
import androidx.room3.Transaction

@Dao
interface ClipboardDao {

    /**
     * Rows that are pinned, grouped or quick-send are never removed by age.
     */
    @Query("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0 AND timestamp < " +
            ":cutoff")
    suspend fun deleteHistoryBefore(cutoff: Long): Int

    /**
     * Deletes sensitive unpinned history items before the given timestamp.
     */
    @Query("DELETE FROM clipboard_entries WHERE sensitive = 1 AND isPinned = 0 AND grouped = 0 AND isQuickSend = 0 AND " +
            "timestamp < :cutoff")
    suspend fun deleteSensitiveHistoryBefore(cutoff: Long): Int

    @Insert
    suspend fun insert(entry: ClipboardEntry): Long

    @Query("UPDATE clipboard_entries SET timestamp = :timestamp WHERE id = :id")
    suspend fun refreshCopiedItem(timestamp: Long, id: Long)

    @Query("UPDATE clipboard_entries SET searchKey = :key WHERE id = :id")
    suspend fun setSearchKey(id: Long, key: String)

    @Query("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND text = :text LIMIT 1")
    suspend fun findSameText(text: String): ClipboardEntry?

    @Query("DELETE FROM clipboard_entries WHERE isQuickSend = 0 AND grouped = 0 AND text = :text AND id <> :id")
    suspend fun deleteHistoryCopies(id: Long, text: String)

    /**
     * Removes quick-send rows too, unlike clearAllClipboard.
     */
    @Query("DELETE FROM clipboard_entries")
    suspend fun deleteAll()

    /**
     * Returns the number of rows deleted.
     */
    @Query("""
            DELETE FROM clipboard_entries
            WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0
              AND id NOT IN (SELECT MIN(id) FROM clipboard_entries WHERE isQuickSend = 0 GROUP BY text)
        """)
    suspend fun deleteDuplicateHistory(): Int

    @Query("""
            UPDATE clipboard_entries SET isPinned = 0
            WHERE isPinned = 1 AND grouped = 1 AND isQuickSend = 0
        """)
    suspend fun unpinGrouped(): Int

    /**
     * An empty ids list updates nothing.
     */
    @Query("UPDATE clipboard_entries SET grouped = 1 WHERE id IN (:ids)")
    suspend fun setGrouped(ids: List<Long>)

    @Query("""
            UPDATE clipboard_entries SET isPinned = 1
            WHERE isQuickSend = 1 AND isPinned = 0
        """)
    suspend fun migrateQuickSendToPinned()

    @Query("DELETE FROM clipboard_entries WHERE isQuickSend = 0 AND id IN (:ids)")
    suspend fun deleteClipboardByIds(ids: List<Long>)

    @Query("DELETE FROM clipboard_entries WHERE isQuickSend = 0")
    suspend fun clearAllClipboard()

    @Query("SELECT COUNT(*) FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
    suspend fun countUnpinned(): Int

    @Query("SELECT COUNT(*) FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0")
    suspend fun countReceived(): Int

    @Query("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
    suspend fun clearUnpinned()

    @Query("UPDATE clipboard_entries SET grouped = 0 WHERE grouped = 1 AND isQuickSend = 0")
    suspend fun ungroupAll()

    @Query("SELECT COALESCE(SUM(LENGTH(text)), 0) FROM clipboard_entries")
    suspend fun storedBytes(): Long

    @Query("SELECT COALESCE(SUM(LENGTH(text)), 0) FROM clipboard_entries WHERE fromDevice = 1 AND consumed = 0")
    suspend fun receivedBytes(): Long

    @Transaction
    suspend fun addPinned(text: String, code: String, now: Long, searchKey: String): Long {
        // Runs before the insert, so the new row cannot be among the copies removed.
        deleteHistoryCopies(now, text)
        // The id returned by insert picks the row whose timestamp is set to now.
        refreshCopiedItem(now, insert(ClipboardEntry(
            text = text, code = code, timestamp = now,
            isPinned = true, searchKey = searchKey,
        )))
        // The caller gets now back, not the new row id.
        return now
    }

    @Transaction
    suspend fun addToGroup(text: String, code: String, now: Long, searchKey: String): Long {
        deleteHistoryCopies(now, text)
        refreshCopiedItem(now, insert(ClipboardEntry(
            text = text, code = code, timestamp = now, grouped = true, searchKey = searchKey,
        )))
        return now
    }

    @Transaction
    suspend fun addReceived(
        text: String,
        now: Long,
        searchKey: String,
        maxItems: Int = 100,
        maxBytes: Long = 1048576L,
    ): Long {
        // Received rows get an empty code and fromDevice = true, the flag that countReceived and
        // receivedBytes filter on.
        return insert(ClipboardEntry(
            text = text, code = "", timestamp = now,
            searchKey = searchKey,
            fromDevice = true
        ))
    }
}
