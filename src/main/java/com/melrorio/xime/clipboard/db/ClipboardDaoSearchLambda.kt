/*
 * Runs read-only queries on clipboard_entries with the single string held in pattern and turns
 * each row into a ClipboardEntry. The same string is also used as a plugin id by pluginPanelUi and
 * as a file path by bitmap. Each query method works on the caller's connection in the same steps:
 * prepare a statement, bind pattern, look up column indexes by name, step through the rows and
 * close the statement in finally. The three list queries skip quick-send and sensitive rows, put
 * pinned rows before newer ones and return at most 200 rows. No state exists beyond the
 * constructor value, so the methods and getters can run in any order.
 */
package com.melrorio.xime.clipboard.db

import android.graphics.BitmapFactory

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin

/**
 * pattern is the only state; every method and getter reads it and none changes it, so each can be
 * called repeatedly with the same result for the same data.
 */
class ClipboardDaoSearchLambda(
    private val pattern: String,
){
    /**
     * Returns up to 200 entries whose text or searchKey matches pattern as a LIKE pattern. Pinned
     * entries come before unpinned ones, and newer entries come before older ones within each
     * group. Returns an empty list when nothing matches.
     */
    suspend fun search(p1: SQLiteConnection): List<ClipboardEntry> {
        // The ESCAPE clause makes a backslash in pattern mark the next % or _ as literal, so the
        // caller must add its own wildcards and escape user text; searching for the substring 50%
        // would bind %50\%%.
        val _stmt = p1.prepare("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND sensitive = 0 AND (text LIKE ? ESCAPE '\\' OR searchKey LIKE ? ESCAPE '\\') ORDER BY isPinned DESC, timestamp DESC LIMIT ?")
        try {
            // The same value is bound to both LIKE placeholders, so a row matches if either column
            // matches.
            _stmt.bindText(1, pattern)
            _stmt.bindText(2, pattern)
            // The row cap is fixed here at 200 rather than taken from the caller.
            _stmt.bindLong(3, 200)
            // Indexes are resolved by name once, before the loop; a missing column throws here
            // before any row is read, and the finally block still closes the statement.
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
            val _result: MutableList<ClipboardEntry> = mutableListOf()
            while (_stmt.step()) {
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpText: String
                _tmpText = _stmt.getText(_columnIndexOfText)
                val _tmpCode: String
                _tmpCode = _stmt.getText(_columnIndexOfCode)
                val _tmpTimestamp: Long
                _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                val _tmpIsPinned: Boolean
                val _tmp: Int
                // Integer flag columns become booleans by testing for nonzero, so a stored 2 reads
                // as true just like 1.
                _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                _tmpIsPinned = _tmp != 0
                val _tmpIsQuickSend: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfIsQuickSend).toInt()
                _tmpIsQuickSend = _tmp_1 != 0
                val _tmpConsumed: Boolean
                val _tmp_2: Int
                _tmp_2 = _stmt.getLong(_columnIndexOfConsumed).toInt()
                _tmpConsumed = _tmp_2 != 0
                val _tmpSearchKey: String
                _tmpSearchKey = _stmt.getText(_columnIndexOfSearchKey)
                val _tmpFromDevice: Boolean
                val _tmp_3: Int
                _tmp_3 = _stmt.getLong(_columnIndexOfFromDevice).toInt()
                _tmpFromDevice = _tmp_3 != 0
                val _tmpSensitive: Boolean
                val _tmp_4: Int
                _tmp_4 = _stmt.getLong(_columnIndexOfSensitive).toInt()
                _tmpSensitive = _tmp_4 != 0
                val _tmpGrouped: Boolean
                val _tmp_5: Int
                _tmp_5 = _stmt.getLong(_columnIndexOfGrouped).toInt()
                _tmpGrouped = _tmp_5 != 0
                // The arguments are positional, so their order must match ClipboardEntry's
                // parameter list.
                _result.add(ClipboardEntry(_tmpId, _tmpText, _tmpCode, _tmpTimestamp, _tmpIsPinned, _tmpIsQuickSend, _tmpConsumed, _tmpSearchKey, _tmpFromDevice, _tmpSensitive, _tmpGrouped))
            }
            return _result
        } finally {
            // Closing in finally releases the statement whether the method returns or throws,
            // including when a column lookup or step fails.
            _stmt.close()
        }
    }

    /**
     * Finds one non-quick-send entry whose trimmed text equals the trimmed pattern, or returns
     * null if there is none. Unlike the list queries, it does not filter out sensitive rows, and
     * it compares with = rather than LIKE. Because of ORDER BY isPinned ASC, an unpinned match
     * wins over a pinned one. Among equal matches the newest timestamp wins, then the highest id,
     * so ties always resolve the same way.
     */
    suspend fun findLatestByText(p1: SQLiteConnection): ClipboardEntry? {
        // 去除首尾空白（含全角空格、不换行空格）后比较文本，只取一条
        val _stmt = p1.prepare("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND trim(text, ' ' || char(9) || char(10) || char(13) || char(12288) || char(160)) = trim(?, ' ' || char(9) || char(10) || char(13) || char(12288) || char(160)) ORDER BY isPinned ASC, timestamp DESC, id DESC LIMIT 1")
        try {
            // pattern is compared here as plain text, so % and _ have no special meaning.
            _stmt.bindText(1, pattern)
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
            // Only the first row is read, and LIMIT 1 already ensures there is at most one.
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
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                _tmpIsPinned = _tmp != 0
                val _tmpIsQuickSend: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfIsQuickSend).toInt()
                _tmpIsQuickSend = _tmp_1 != 0
                val _tmpConsumed: Boolean
                val _tmp_2: Int
                _tmp_2 = _stmt.getLong(_columnIndexOfConsumed).toInt()
                _tmpConsumed = _tmp_2 != 0
                val _tmpSearchKey: String
                _tmpSearchKey = _stmt.getText(_columnIndexOfSearchKey)
                val _tmpFromDevice: Boolean
                val _tmp_3: Int
                _tmp_3 = _stmt.getLong(_columnIndexOfFromDevice).toInt()
                _tmpFromDevice = _tmp_3 != 0
                val _tmpSensitive: Boolean
                val _tmp_4: Int
                _tmp_4 = _stmt.getLong(_columnIndexOfSensitive).toInt()
                _tmpSensitive = _tmp_4 != 0
                val _tmpGrouped: Boolean
                val _tmp_5: Int
                _tmp_5 = _stmt.getLong(_columnIndexOfGrouped).toInt()
                _tmpGrouped = _tmp_5 != 0
                _result = ClipboardEntry(_tmpId, _tmpText, _tmpCode, _tmpTimestamp, _tmpIsPinned, _tmpIsQuickSend, _tmpConsumed, _tmpSearchKey, _tmpFromDevice, _tmpSensitive, _tmpGrouped)
            } else {
                // When no row matches, the result is null rather than an exception.
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns up to 200 non-quick-send, non-sensitive entries whose searchKey alone matches
     * pattern, in the same order as search.
     */
    suspend fun searchByKey(p1: SQLiteConnection): List<ClipboardEntry> {
        // With no ESCAPE clause, % and _ in pattern always act as wildcards and a backslash
        // matches itself; SQLite's default LIKE also ignores ASCII letter case.
        val _stmt = p1.prepare("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND sensitive = 0 AND searchKey LIKE ? ORDER BY isPinned DESC, timestamp DESC LIMIT ?")
        try {
            _stmt.bindText(1, pattern)
            _stmt.bindLong(2, 200)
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
            val _result: MutableList<ClipboardEntry> = mutableListOf()
            while (_stmt.step()) {
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpText: String
                _tmpText = _stmt.getText(_columnIndexOfText)
                val _tmpCode: String
                _tmpCode = _stmt.getText(_columnIndexOfCode)
                val _tmpTimestamp: Long
                _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                val _tmpIsPinned: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                _tmpIsPinned = _tmp != 0
                val _tmpIsQuickSend: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfIsQuickSend).toInt()
                _tmpIsQuickSend = _tmp_1 != 0
                val _tmpConsumed: Boolean
                val _tmp_2: Int
                _tmp_2 = _stmt.getLong(_columnIndexOfConsumed).toInt()
                _tmpConsumed = _tmp_2 != 0
                val _tmpSearchKey: String
                _tmpSearchKey = _stmt.getText(_columnIndexOfSearchKey)
                val _tmpFromDevice: Boolean
                val _tmp_3: Int
                _tmp_3 = _stmt.getLong(_columnIndexOfFromDevice).toInt()
                _tmpFromDevice = _tmp_3 != 0
                val _tmpSensitive: Boolean
                val _tmp_4: Int
                _tmp_4 = _stmt.getLong(_columnIndexOfSensitive).toInt()
                _tmpSensitive = _tmp_4 != 0
                val _tmpGrouped: Boolean
                val _tmp_5: Int
                _tmp_5 = _stmt.getLong(_columnIndexOfGrouped).toInt()
                _tmpGrouped = _tmp_5 != 0
                _result.add(ClipboardEntry(_tmpId, _tmpText, _tmpCode, _tmpTimestamp, _tmpIsPinned, _tmpIsQuickSend, _tmpConsumed, _tmpSearchKey, _tmpFromDevice, _tmpSensitive, _tmpGrouped))
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns up to 200 non-quick-send, non-sensitive entries whose mapped searchKey matches
     * pattern, in the same order as search. For example, the searchKey hello maps to 43556, which
     * the pattern %435% matches.
     */
    suspend fun searchByDigits(p1: SQLiteConnection): List<ClipboardEntry> {
        // searchKey 中的字母按九宫格键位换成数字后再匹配
        val _stmt = p1.prepare("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND sensitive = 0 AND replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(searchKey, 'a', '2'), 'b', '2'), 'c', '2'), 'd', '3'), 'e', '3'), 'f', '3'), 'g', '4'), 'h', '4'), 'i', '4'), 'j', '5'), 'k', '5'), 'l', '5'), 'm', '6'), 'n', '6'), 'o', '6'), 'p', '7'), 'q', '7'), 'r', '7'), 's', '7'), 't', '8'), 'u', '8'), 'v', '8'), 'w', '9'), 'x', '9'), 'y', '9'), 'z', '9') LIKE ? ORDER BY isPinned DESC, timestamp DESC LIMIT ?")
        // replace is case-sensitive, so only lowercase a to z are mapped; uppercase letters,
        // digits and all other characters pass through unchanged before the LIKE test.
        try {
            // Any wildcards must already be in pattern; none are added here.
            _stmt.bindText(1, pattern)
            _stmt.bindLong(2, 200)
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
            val _result: MutableList<ClipboardEntry> = mutableListOf()
            while (_stmt.step()) {
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpText: String
                _tmpText = _stmt.getText(_columnIndexOfText)
                val _tmpCode: String
                _tmpCode = _stmt.getText(_columnIndexOfCode)
                val _tmpTimestamp: Long
                _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                val _tmpIsPinned: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfIsPinned).toInt()
                _tmpIsPinned = _tmp != 0
                val _tmpIsQuickSend: Boolean
                val _tmp_1: Int
                _tmp_1 = _stmt.getLong(_columnIndexOfIsQuickSend).toInt()
                _tmpIsQuickSend = _tmp_1 != 0
                val _tmpConsumed: Boolean
                val _tmp_2: Int
                _tmp_2 = _stmt.getLong(_columnIndexOfConsumed).toInt()
                _tmpConsumed = _tmp_2 != 0
                val _tmpSearchKey: String
                _tmpSearchKey = _stmt.getText(_columnIndexOfSearchKey)
                val _tmpFromDevice: Boolean
                val _tmp_3: Int
                _tmp_3 = _stmt.getLong(_columnIndexOfFromDevice).toInt()
                _tmpFromDevice = _tmp_3 != 0
                val _tmpSensitive: Boolean
                val _tmp_4: Int
                _tmp_4 = _stmt.getLong(_columnIndexOfSensitive).toInt()
                _tmpSensitive = _tmp_4 != 0
                val _tmpGrouped: Boolean
                val _tmp_5: Int
                _tmp_5 = _stmt.getLong(_columnIndexOfGrouped).toInt()
                _tmpGrouped = _tmp_5 != 0
                _result.add(ClipboardEntry(_tmpId, _tmpText, _tmpCode, _tmpTimestamp, _tmpIsPinned, _tmpIsQuickSend, _tmpConsumed, _tmpSearchKey, _tmpFromDevice, _tmpSensitive, _tmpGrouped))
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Looks up the plugin whose id equals pattern and returns the ui of its panel state. Returns
     * null when no such plugin exists, when it is not a ToolPlugin, when it has no state, or when
     * any step throws.
     */
    val pluginPanelUi: Any?
        get() {
            // runCatching turns any exception from the lookup or from the plugin into null, so
            // reading this property does not throw. The lookup and getPanelState run again on
            // every read; nothing is cached.
            val state = runCatching {
                val plugin = ExtensionManager.getPluginById(pattern) as? ToolPlugin
                plugin?.getPanelState("")
            }.getOrNull()
            return state?.ui
        }

    /**
     * Treats pattern as a file path and decodes that file into a Compose ImageBitmap, reading the
     * file again on each access.
     */
    val bitmap: ImageBitmap?
        get() = runCatching {
            // decodeFile returns null when the file cannot be read or decoded, and runCatching
            // turns thrown exceptions into null, so both cases end as a null bitmap.
            BitmapFactory.decodeFile(pattern)?.asImageBitmap()
        }.getOrNull()
}
