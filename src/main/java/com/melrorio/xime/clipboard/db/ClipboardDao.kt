/*
 * Room DAO over the clipboard_entries table. Most queries act on "plain history", meaning rows
 * that are not pinned, not grouped and not quick-send; pinned, grouped and quick-send rows are
 * spared by the trimming and clearing queries. Received rows are the ones with fromDevice set, and
 * consumed marks text that has already been used. The @Transaction default methods (upsert,
 * trimHistory, syncGrouped and the add* methods) combine several single-statement queries, so
 * their reads and writes commit or roll back together.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.Dao
import androidx.room3.Insert
import androidx.room3.Query
import androidx.room3.Transaction

@Dao
interface ClipboardDao {

    /**
     * Removes plain-history rows strictly older than cutoff and returns how many were deleted; a
     * row stamped exactly at cutoff survives. For example, with cutoff 1000, rows at 999 and 1000
     * lose only the first.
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

    /**
     * Sets the timestamp with no isQuickSend guard and leaves consumed alone, unlike
     * updateTimestamp. Note that timestamp comes before id in the parameters.
     */
    @Query("UPDATE clipboard_entries SET timestamp = :timestamp WHERE id = :id")
    suspend fun refreshCopiedItem(timestamp: Long, id: Long)

    @Query("UPDATE clipboard_entries SET searchKey = :key WHERE id = :id")
    suspend fun setSearchKey(id: Long, key: String)

    /**
     * There is no ORDER BY, so when several rows share the text, which one comes back is not
     * fixed. Pinned and grouped rows can be returned.
     */
    @Query("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND text = :text LIMIT 1")
    suspend fun findSameText(text: String): ClipboardEntry?

    @Query("DELETE FROM clipboard_entries WHERE isQuickSend = 0 AND grouped = 0 AND text = :text AND id <> :id")
    suspend fun deleteHistoryCopies(id: Long, text: String)

    /**
     * Unlike clearAllClipboard, this also removes quick-send rows.
     */
    @Query("DELETE FROM clipboard_entries")
    suspend fun deleteAll()

    /**
     * Keeps the lowest id for each text among non-quick-send rows and deletes every other
     * plain-history copy. If the lowest id belongs to a pinned row, all plain copies go: for ids 3
     * (pinned, "a") and 7 (plain, "a"), MIN is 3, so 7 is deleted. Returns the rows removed.
     */
    @Query("""
            DELETE FROM clipboard_entries
            WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0
              AND id NOT IN (SELECT MIN(id) FROM clipboard_entries WHERE isQuickSend = 0 GROUP BY text)
        """)
    suspend fun deleteDuplicateHistory(): Int

    /**
     * Returns how many grouped non-quick-send rows lost their pin.
     */
    @Query("""
            UPDATE clipboard_entries SET isPinned = 0
            WHERE isPinned = 1 AND grouped = 1 AND isQuickSend = 0
        """)
    suspend fun unpinGrouped(): Int

    /**
     * Has no isQuickSend filter, so quick-send ids in the list are marked too.
     */
    @Query("UPDATE clipboard_entries SET grouped = 1 WHERE id IN (:ids)")
    suspend fun setGrouped(ids: List<Long>)

    /**
     * Quick-send rows become pinned but keep isQuickSend = 1, so queries that filter on
     * isQuickSend still treat them separately.
     */
    @Query("""
            UPDATE clipboard_entries SET isPinned = 1
            WHERE isQuickSend = 1 AND isPinned = 0
        """)
    suspend fun migrateQuickSendToPinned()

    /**
     * Ids of quick-send rows in the list are silently skipped.
     */
    @Query("DELETE FROM clipboard_entries WHERE isQuickSend = 0 AND id IN (:ids)")
    suspend fun deleteClipboardByIds(ids: List<Long>)

    /**
     * Deletes pinned and grouped rows as well; only quick-send rows remain.
     */
    @Query("DELETE FROM clipboard_entries WHERE isQuickSend = 0")
    suspend fun clearAllClipboard()

    /**
     * Counts exactly the set that trimHistory and deleteOldestUnpinned act on, so the overflow
     * arithmetic there stays consistent.
     */
    @Query("SELECT COUNT(*) FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
    suspend fun countUnpinned(): Int

    /**
     * Counts unpinned, ungrouped received rows whether consumed or not, with no isQuickSend
     * filter.
     */
    @Query("SELECT COUNT(*) FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0")
    suspend fun countReceived(): Int

    @Query("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
    suspend fun clearUnpinned()

    @Query("UPDATE clipboard_entries SET grouped = 0 WHERE grouped = 1 AND isQuickSend = 0")
    suspend fun ungroupAll()

    /**
     * Covers every row, quick-send included. SQLite's LENGTH on text counts characters, and
     * COALESCE turns the NULL sum of an empty table into 0.
     */
    @Query("SELECT COALESCE(SUM(LENGTH(text)), 0) FROM clipboard_entries")
    suspend fun storedBytes(): Long

    /**
     * Counts only received rows not yet marked consumed. updateTimestamp clears consumed again, so
     * a refreshed received row counts once more.
     */
    @Query("SELECT COALESCE(SUM(LENGTH(text)), 0) FROM clipboard_entries WHERE fromDevice = 1 AND consumed = 0")
    suspend fun receivedBytes(): Long

    /**
     * Returns a row of any kind, quick-send included.
     */
    @Query("SELECT * FROM clipboard_entries WHERE id = :id")
    suspend fun findById(id: Long): ClipboardEntry?

    @Query("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 ORDER BY timestamp DESC")
    suspend fun getAll(): List<ClipboardEntry>

    /**
     * A null code binds NULL, so COALESCE keeps the stored code; text and timestamp are always
     * overwritten.
     */
    @Query("UPDATE clipboard_entries SET text = :text, code = COALESCE(:code, code), timestamp = :now WHERE id = :id")
    suspend fun replaceCopiedText(id: Long, text: String, code: String?, now: Long)

    @Query("UPDATE clipboard_entries SET sensitive = :flag WHERE id = :id")
    suspend fun setSensitive(id: Long, flag: Boolean)

    /**
     * Has no effect on quick-send rows.
     */
    @Query("UPDATE clipboard_entries SET isPinned = :pinned WHERE id = :id AND isQuickSend = 0")
    suspend fun setPinned(id: Long, pinned: Boolean)

    /**
     * Besides moving the row to the top of the timestamp order, this clears consumed.
     */
    @Query("UPDATE clipboard_entries SET timestamp = :now, consumed = 0 WHERE id = :id AND isQuickSend = 0")
    suspend fun updateTimestamp(id: Long, now: Long)

    /**
     * Marks every non-quick-send row with exactly this text, not just one.
     */
    @Query("UPDATE clipboard_entries SET consumed = 1 WHERE text = :text AND isQuickSend = 0")
    suspend fun markConsumed(text: String)

    /**
     * In SQL the escape character is a single backslash, so callers must prefix literal % and _ in
     * pattern with it. Sensitive rows never match; pinned rows sort first, then newest; at most
     * 200 rows.
     */
    @Query("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND sensitive = 0 AND (text LIKE :pattern ESCAPE '\\' OR searchKey LIKE :pattern ESCAPE '\\') ORDER BY isPinned DESC, timestamp DESC LIMIT 200")
    suspend fun search(pattern: String): List<ClipboardEntry>

    /**
     * There is no ESCAPE clause here, so % and _ in pattern always act as wildcards.
     */
    @Query("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND sensitive = 0 AND searchKey LIKE :pattern ORDER BY isPinned DESC, timestamp DESC LIMIT 200")
    suspend fun searchByKey(pattern: String): List<ClipboardEntry>

    /** searchKey letters are mapped to their T9 digits before matching. */
    suspend fun searchByDigits(pattern: String): List<ClipboardEntry>

    /** Exact match after trimming blanks; unpinned rows first, then the newest. */
    suspend fun findLatestByText(text: String): ClipboardEntry?

    @Query("SELECT id, substr(text, 1, 2000) AS text FROM clipboard_entries WHERE searchKey = '' AND isQuickSend = 0 AND sensitive = 0 LIMIT 100")
    suspend fun missingSearchKeys(): List<SearchKeySource>

    /**
     * Copies the text in as plain history: a row with the same text is refreshed (and no longer
     * counts as received), otherwise a new row is added. True when a row was added.
     */
    @Transaction
    suspend fun upsert(
        text: String,
        now: Long,
        searchKey: String,
        fromDevice: Boolean = false,
        sensitive: Boolean = false,
    ): Boolean {
        // The match may be pinned or grouped, because only quick-send rows are excluded.
        val same = findSameText(text)
        // A new row is added when no match exists, or when the match is an unpinned received row,
        // so the local copy replaces it. A pinned received row is refreshed in place instead.
        if (same == null || (same.fromDevice && !same.isPinned)) {
            // insert returns the id of the new row, which deleteHistoryCopies then keeps.
            val id = insert(ClipboardEntry(
                text = text, timestamp = now, searchKey = searchKey,
                fromDevice = fromDevice, sensitive = sensitive,
            ))
            // Deletes every other non-grouped, non-quick-send row with this text, pinned ones
            // included. The received row that caused the insert is therefore removed, leaving one
            // copy.
            deleteHistoryCopies(id, text)
            return true
        }
        // findSameText already skipped quick-send rows, so the isQuickSend guard in
        // updateTimestamp always passes here.
        updateTimestamp(same.id, now)
        // Only flags that differ are rewritten, which saves an UPDATE when nothing changed.
        if (same.sensitive != sensitive) setSensitive(same.id, sensitive)
        if (same.searchKey != searchKey) setSearchKey(same.id, searchKey)
        // Other copies of the text collapse into the refreshed row, as in the insert branch.
        deleteHistoryCopies(same.id, text)
        return false
    }

    /**
     * Drops plain history older than cutoff (when above 0) and then the oldest rows past maxCount
     * (when above 0). Returns the rows deleted.
     */
    @Transaction
    suspend fun trimHistory(maxCount: Int, cutoff: Long): Int {
        // A cutoff of 0 or less turns off the age step. The count step runs afterwards, so it sees
        // only the rows that remain.
        var deleted = if (cutoff > 0L) deleteHistoryBefore(cutoff) else 0
        if (maxCount > 0) {
            // For example, with maxCount 50 and 53 plain rows left, over is 3, so the three oldest
            // go and deleted rises by 3.
            val over = countUnpinned() - maxCount
            if (over > 0) {
                deleteOldestUnpinned(over)
                // Adds over itself rather than a changed-row count read back from the database.
                deleted += over
            }
        }
        return deleted
    }

    /**
     * Picks the limit oldest plain-history rows by timestamp. Among equal timestamps, which rows
     * are chosen is not fixed.
     */
    @Query("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0 AND id IN (SELECT id FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0 ORDER BY timestamp ASC LIMIT :limit)")
    suspend fun deleteOldestUnpinned(limit: Int)

    /**
     * Limited to unpinned, ungrouped, non-quick-send received rows. Ordering by id after timestamp
     * makes ties deterministic.
     */
    @Query("DELETE FROM clipboard_entries WHERE id IN (SELECT id FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0 AND isQuickSend = 0 ORDER BY timestamp ASC, id ASC LIMIT :limit)")
    suspend fun deleteOldestReceived(limit: Int)

    /** Makes exactly the rows in ids grouped, as the group store says. */
    @Transaction
    suspend fun syncGrouped(ids: List<Long>) {
        // Clearing first leaves rows not in ids ungrouped. The clear skips quick-send rows, while
        // setGrouped does not.
        ungroupAll()
        // With an empty list only the clear runs, so no non-quick-send row stays grouped.
        if (ids.isNotEmpty()) setGrouped(ids)
    }

    /**
     * Inserts the text as a pinned row with the given code, in one transaction.
     */
    @Transaction
    suspend fun addPinned(text: String, code: String, now: Long, searchKey: String): Long {
        deleteHistoryCopies(now, text)
        refreshCopiedItem(now, insert(ClipboardEntry(
            text = text, code = code, timestamp = now,
            isPinned = true, searchKey = searchKey,
        )))
        return now
    }

    /**
     * Inserts the text as a grouped, unpinned row with the given code, in one transaction.
     */
    @Transaction
    suspend fun addToGroup(text: String, code: String, now: Long, searchKey: String): Long {
        deleteHistoryCopies(now, text)
        refreshCopiedItem(now, insert(ClipboardEntry(
            text = text, code = code, timestamp = now, grouped = true, searchKey = searchKey,
        )))
        return now
    }

    /**
     * Inserts the text as a received row (fromDevice set) and returns the new row id.
     */
    @Transaction
    suspend fun addReceived(
        text: String,
        now: Long,
        searchKey: String,
        maxItems: Int = 100,
        maxBytes: Long = 1048576L,
    ): Long {
        return insert(ClipboardEntry(
            text = text, code = "", timestamp = now,
            searchKey = searchKey,
            fromDevice = true
        ))
    }
}
