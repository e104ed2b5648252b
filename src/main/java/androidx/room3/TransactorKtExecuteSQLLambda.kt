// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.room3

import androidx.camera.camera2.pipe.compat.CameraState
import androidx.camera.camera2.pipe.compat.CameraStateClosed
import androidx.camera.camera2.pipe.compat.CameraStateClosing
import androidx.camera.camera2.pipe.compat.CameraStateUnopened
import androidx.compose.runtime.Recomposer
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.room3.util.getColumnIndexOrThrow
import com.melrorio.xime.clipboard.db.ClipboardEntry
import com.melrorio.xime.clipboard.db.SearchKeySource
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.SharingCommand

/**
 * One suspend lambda class shared by several call sites; [classId] selects which body runs.
 */
internal class TransactorKtExecuteSQLLambda(arity: Int, completion: Continuation<Any?>?, val classId: Int) :
    SuspendLambda(arity, completion), Function2<Any?, Continuation<Any?>, Any?> {
    var receiver: Any? = null

    /**
     * Builds a fresh lambda that keeps the same classId and takes the given value as its receiver.
     * Arity is always passed as 2, whatever arity this instance was built with. Each call to
     * invoke therefore runs on a new object, so one call's receiver never leaks into another.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = TransactorKtExecuteSQLLambda(2, completion as Continuation<Any?>, classId)
        lambda.receiver = value
        return lambda as Continuation<Unit>
    }

    /**
     * Every call goes through create and then runs the body at once, with a success Unit as the
     * resume value, so the receiver is in place before invokeSuspend reads it. For the five
     * classIds listed, the caller always gets Unit back, whatever the body returned.
     */
    override fun invoke(value: Any?, completion: Continuation<Any?>): Any? = when (this.classId) {
        8, 9, 12, 13, 21 -> {
            (create(value, completion) as TransactorKtExecuteSQLLambda).invokeSuspend(Result.success(Unit))
            Unit
        }
        else -> (create(value, completion) as TransactorKtExecuteSQLLambda).invokeSuspend(Result.success(Unit))
    }

    /**
     * Picks a body by classId. Each body casts receiver to the type that body needs: a
     * SQLiteStatement, a SQLiteConnection, a camera state, a Recomposer.State or a SharingCommand.
     * A receiver of any other type fails with ClassCastException. An id not matched below falls to
     * the SharingCommand branch.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? = when (this.classId) {
        0 -> {
            // Rethrows a failure passed in as the resume value before any work is done, so a
            // failed resume never reaches the statement.
            result.getOrThrow()
            (receiver as SQLiteStatement).step()
        }

        1 -> {
            result.getOrThrow()
            // True for both the closing and the closed state, so a caller waiting on this
            // predicate is released as soon as closing starts, not only once it finishes.
            receiver as CameraState is CameraStateClosing
                    || receiver as CameraState is CameraStateClosed
        }

        2 -> {
            result.getOrThrow()
            // Unlike case 1, only the fully closed state satisfies this check.
            receiver as CameraState is CameraStateClosed
        }

        3 -> {
            result.getOrThrow()
            // Type check, so any instance of CameraStateUnopened counts as unopened and gives
            // false; every other state gives true.
            receiver as CameraState !is CameraStateUnopened
        }

        4 -> {
            result.getOrThrow()
            // Uses equality rather than a type check, so the result depends on how
            // CameraStateUnopened defines equals.
            receiver as CameraState != CameraStateUnopened
        }

        5 -> {
            // Compares by enum declaration order, so only states declared after Idle give true;
            // Idle itself and every earlier state give false.
            result.getOrThrow()
            (receiver as Recomposer.State).compareTo(Recomposer.State.Idle) > 0
        }

        6 -> {
            result.getOrThrow()
            receiver as Recomposer.State == Recomposer.State.ShutDown
        }

        7 -> {
            result.getOrThrow()
            // Reads every row of the receiver statement and keeps the first column of each row.
            // The statement is neither reset nor closed here, so the caller still owns it.
            val statement: SQLiteStatement = receiver as SQLiteStatement
            buildSet {
                while (statement.step()) {
                    // The column is read as a Long and narrowed to Int, which keeps only the low
                    // 32 bits. Because the result is a set, repeated values collapse: rows 3, 3, 5
                    // give {3, 5}. No rows gives an empty set.
                    val item: Int = statement.getLong(0).toInt()
                    add(item)
                }
            }
        }

        8 -> {
            result.getOrThrow()
            // Deletes every entry that is not pinned, not grouped and not quick-send; those three
            // flags protect a row from this clear. The statement is closed in finally even when
            // step throws.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }

        9 -> {
            result.getOrThrow()
            // Runs the same statement as case 8.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }

        10 -> {
            result.getOrThrow()
            // COUNT(*) always yields one row, so the 0 fallback only covers a step that returns
            // false. The count narrows to Int and covers only unprotected entries with fromDevice
            // = 1.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT COUNT(*) FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
            try {
                if (statement.step()) statement.getLong(0).toInt() else 0
            } finally {
                statement.close()
            }
        }

        11 -> {
            result.getOrThrow()
            // Counts every entry the deletes in cases 8 and 9 would remove, whatever its
            // fromDevice value.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT COUNT(*) FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
            try {
                if (statement.step()) statement.getLong(0).toInt() else 0
            } finally {
                statement.close()
            }
        }

        12 -> {
            result.getOrThrow()
            // Deletes every row, including pinned, grouped and quick-send entries.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("DELETE FROM clipboard_entries")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }

        13 -> {
            result.getOrThrow()
            // Turns each quick-send entry into a pinned entry. Both flags are set in one
            // statement, so no row is left with both set, or with neither, halfway through.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("UPDATE clipboard_entries SET isPinned = 1, isQuickSend = 0 WHERE isQuickSend = 1")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }

        14 -> {
            result.getOrThrow()
            // Selects up to a bound number of entries whose searchKey is still empty, leaving out
            // quick-send and sensitive rows. Text is cut to its first 2000 characters, so a
            // 5000-character entry is read as 2000.
            val _stmt: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT id, substr(text, 1, 2000) AS text FROM clipboard_entries WHERE searchKey = '' AND isQuickSend = 0 AND sensitive = 0 LIMIT ?")
            val _result_1: MutableList<SearchKeySource> = ArrayList<SearchKeySource>()
            try {
                val _argIndex: Int = 1
                // Binding uses 1-based indexes; this fills the single LIMIT placeholder with 100,
                // so one call returns at most 100 rows.
                _stmt.bindLong(_argIndex, 100L.toLong())
                // Columns are read by position, 0 for id and 1 for the aliased text, which matches
                // the order in the SELECT list.
                while (_stmt.step()) {
                    val _item: SearchKeySource
                    val id: Long
                    id = _stmt.getLong(0)
                    val text: String
                    text = _stmt.getText(1)
                    _item = SearchKeySource(id = id, text = text)
                    _result_1.add(_item)
                }
            } finally {
                _stmt.close()
            }

            _result_1
        }

        15 -> {
            result.getOrThrow()
            val _stmt_2: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 ORDER BY timestamp DESC")
            val _result_3: MutableList<ClipboardEntry> = ArrayList<ClipboardEntry>()
            try {
                // Column positions are looked up by name once, before the loop, so SELECT * does
                // not depend on the table's column order. A missing column throws here, before any
                // row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt_2, "id")

                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt_2, "text")

                val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt_2, "code")

                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt_2, "timestamp")

                val _columnIndexOfIsPinned: Int = getColumnIndexOrThrow(_stmt_2, "isPinned")

                val _columnIndexOfIsQuickSend: Int = getColumnIndexOrThrow(_stmt_2, "isQuickSend")

                val _columnIndexOfConsumed: Int = getColumnIndexOrThrow(_stmt_2, "consumed")

                val _columnIndexOfSearchKey: Int = getColumnIndexOrThrow(_stmt_2, "searchKey")

                val _columnIndexOfFromDevice: Int = getColumnIndexOrThrow(_stmt_2, "fromDevice")

                val _columnIndexOfSensitive: Int = getColumnIndexOrThrow(_stmt_2, "sensitive")

                val _columnIndexOfGrouped: Int = getColumnIndexOrThrow(_stmt_2, "grouped")

                // Rows arrive newest first because of ORDER BY timestamp DESC. Quick-send entries
                // are left out, and no rows gives an empty list.
                while (_stmt_2.step()) {
                    val _item_1: ClipboardEntry
                    val id_1: Long
                    id_1 = _stmt_2.getLong(_columnIndexOfId)
                    val text_1: String
                    text_1 = _stmt_2.getText(_columnIndexOfText)
                    val code: String
                    code = _stmt_2.getText(_columnIndexOfCode)
                    val timestamp: Long
                    timestamp = _stmt_2.getLong(_columnIndexOfTimestamp)
                    val isPinned: Boolean
                    val _tmp: Int
                    _tmp = _stmt_2.getLong(_columnIndexOfIsPinned).toInt()
                    // Any nonzero stored value counts as true, so 1 and 2 both map to true and
                    // only 0 maps to false. The other flag columns below follow the same rule.
                    isPinned = _tmp != 0
                    val isQuickSend: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt_2.getLong(_columnIndexOfIsQuickSend).toInt()
                    isQuickSend = _tmp_1 != 0
                    val consumed: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _stmt_2.getLong(_columnIndexOfConsumed).toInt()
                    consumed = _tmp_2 != 0
                    val searchKey: String
                    searchKey = _stmt_2.getText(_columnIndexOfSearchKey)
                    val fromDevice: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt_2.getLong(_columnIndexOfFromDevice).toInt()
                    fromDevice = _tmp_3 != 0
                    val sensitive: Boolean
                    val _tmp_4: Int
                    _tmp_4 = _stmt_2.getLong(_columnIndexOfSensitive).toInt()
                    sensitive = _tmp_4 != 0
                    val grouped: Boolean
                    val _tmp_5: Int
                    _tmp_5 = _stmt_2.getLong(_columnIndexOfGrouped).toInt()
                    grouped = _tmp_5 != 0
                    _item_1 = ClipboardEntry(id = id_1, text = text_1, code = code, timestamp = timestamp, isPinned = isPinned, isQuickSend = isQuickSend, consumed = consumed, searchKey = searchKey, fromDevice = fromDevice, sensitive = sensitive, grouped = grouped)
                    _result_3.add(_item_1)
                }
            } finally {
                // Closed in finally, so an exception from a column lookup or a row read still
                // releases the statement; the list is returned only after the close.
                _stmt_2.close()
            }

            _result_3
        }

        16 -> {
            result.getOrThrow()
            // Maps rows the same way as case 15, but keeps only pinned entries that are not
            // quick-send.
            val _stmt_4: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT * FROM clipboard_entries WHERE isPinned = 1 AND isQuickSend = 0 ORDER BY timestamp DESC")
            val _result_5: MutableList<ClipboardEntry> = ArrayList<ClipboardEntry>()
            try {
                val _columnIndexOfId_1: Int = getColumnIndexOrThrow(_stmt_4, "id")

                val _columnIndexOfText_1: Int = getColumnIndexOrThrow(_stmt_4, "text")

                val _columnIndexOfCode_1: Int = getColumnIndexOrThrow(_stmt_4, "code")

                val _columnIndexOfTimestamp_1: Int = getColumnIndexOrThrow(_stmt_4, "timestamp")

                val _columnIndexOfIsPinned_1: Int = getColumnIndexOrThrow(_stmt_4, "isPinned")

                val _columnIndexOfIsQuickSend_1: Int = getColumnIndexOrThrow(_stmt_4, "isQuickSend")

                val _columnIndexOfConsumed_1: Int = getColumnIndexOrThrow(_stmt_4, "consumed")

                val _columnIndexOfSearchKey_1: Int = getColumnIndexOrThrow(_stmt_4, "searchKey")

                val _columnIndexOfFromDevice_1: Int = getColumnIndexOrThrow(_stmt_4, "fromDevice")

                val _columnIndexOfSensitive_1: Int = getColumnIndexOrThrow(_stmt_4, "sensitive")

                val _columnIndexOfGrouped_1: Int = getColumnIndexOrThrow(_stmt_4, "grouped")

                while (_stmt_4.step()) {
                    val _item_2: ClipboardEntry
                    val id_2: Long
                    id_2 = _stmt_4.getLong(_columnIndexOfId_1)
                    val text_2: String
                    text_2 = _stmt_4.getText(_columnIndexOfText_1)
                    val code_1: String
                    code_1 = _stmt_4.getText(_columnIndexOfCode_1)
                    val timestamp_1: Long
                    timestamp_1 = _stmt_4.getLong(_columnIndexOfTimestamp_1)
                    val isPinned_1: Boolean
                    val _tmp_6: Int
                    _tmp_6 = _stmt_4.getLong(_columnIndexOfIsPinned_1).toInt()
                    isPinned_1 = _tmp_6 != 0
                    val isQuickSend_1: Boolean
                    val _tmp_7: Int
                    _tmp_7 = _stmt_4.getLong(_columnIndexOfIsQuickSend_1).toInt()
                    isQuickSend_1 = _tmp_7 != 0
                    val consumed_1: Boolean
                    val _tmp_8: Int
                    _tmp_8 = _stmt_4.getLong(_columnIndexOfConsumed_1).toInt()
                    consumed_1 = _tmp_8 != 0
                    val searchKey_1: String
                    searchKey_1 = _stmt_4.getText(_columnIndexOfSearchKey_1)
                    val fromDevice_1: Boolean
                    val _tmp_9: Int
                    _tmp_9 = _stmt_4.getLong(_columnIndexOfFromDevice_1).toInt()
                    fromDevice_1 = _tmp_9 != 0
                    val sensitive_1: Boolean
                    val _tmp_10: Int
                    _tmp_10 = _stmt_4.getLong(_columnIndexOfSensitive_1).toInt()
                    sensitive_1 = _tmp_10 != 0
                    val grouped_1: Boolean
                    val _tmp_11: Int
                    _tmp_11 = _stmt_4.getLong(_columnIndexOfGrouped_1).toInt()
                    grouped_1 = _tmp_11 != 0
                    _item_2 = ClipboardEntry(id = id_2, text = text_2, code = code_1, timestamp = timestamp_1, isPinned = isPinned_1, isQuickSend = isQuickSend_1, consumed = consumed_1, searchKey = searchKey_1, fromDevice = fromDevice_1, sensitive = sensitive_1, grouped = grouped_1)
                    _result_5.add(_item_2)
                }
            } finally {
                _stmt_4.close()
            }

            _result_5
        }

        17 -> {
            result.getOrThrow()
            // Adds up, over the matching rows, the byte length of text (the cast to BLOB counts
            // bytes, not characters) plus the character length of searchKey. For example, text "é"
            // stored in UTF-8 is 2 bytes, and with searchKey "ab" that row adds 4. SUM over no
            // rows is NULL, so COALESCE turns it into 0.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT COALESCE(SUM(length(CAST(text AS BLOB)) + length(searchKey)), 0) FROM clipboard_entries WHERE isQuickSend = 0 AND (fromDevice = 0 OR isPinned = 1 OR grouped = 1)")
            try {
                // Returned as a Long without narrowing, unlike the counts, which are narrowed to
                // Int.
                if (statement.step()) statement.getLong(0) else 0L
            } finally {
                statement.close()
            }
        }

        18 -> {
            result.getOrThrow()
            // Runs the same count as case 11.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT COUNT(*) FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
            try {
                if (statement.step()) statement.getLong(0).toInt() else 0
            } finally {
                statement.close()
            }
        }

        19 -> {
            result.getOrThrow()
            // Takes the same byte total as case 17, but over the rows counted in case 10: device
            // entries with no protecting flag.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT COALESCE(SUM(length(CAST(text AS BLOB)) + length(searchKey)), 0) FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0 AND isQuickSend = 0")
            try {
                if (statement.step()) statement.getLong(0) else 0L
            } finally {
                statement.close()
            }
        }

        20 -> {
            result.getOrThrow()
            // Runs the same query as case 17, over rows that are not quick-send and are either not
            // from the device or are pinned or grouped.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("SELECT COALESCE(SUM(length(CAST(text AS BLOB)) + length(searchKey)), 0) FROM clipboard_entries WHERE isQuickSend = 0 AND (fromDevice = 0 OR isPinned = 1 OR grouped = 1)")
            try {
                if (statement.step()) statement.getLong(0) else 0L
            } finally {
                statement.close()
            }
        }

        21 -> {
            result.getOrThrow()
            // Clears the grouped flag on every row. Those rows then become eligible for the
            // deletes in cases 8 and 9 unless pinned or quick-send.
            val statement: SQLiteStatement = (receiver as SQLiteConnection).prepare("UPDATE clipboard_entries SET grouped = 0 WHERE grouped = 1")
            try {
                statement.step()
            } finally {
                statement.close()
            }
            Unit
        }

        else -> {
            // True for every SharingCommand except START.
            result.getOrThrow()
            (receiver as SharingCommand) != SharingCommand.START
        }
    }
}
