/*
 * Runs caller-supplied SQL on a given connection with a list of ids bound to its placeholders.
 * Each method prepares the statement, binds the ids in list order, steps it and closes it in
 * finally, so nothing stays open after a throw. The sql and ids set at construction are the only
 * state, and they are read but never changed.
 */
package com.melrorio.xime.clipboard.db

import androidx.sqlite.SQLiteConnection

/**
 * 以 ids 绑定含多值占位的语句。
 * setGrouped：第一个占位绑定 1，ids 从第二个开始；bindFromFirstAndStep、queryIds：ids 从第一个开始。
 */
class ClipboardDaoSetGroupedLambda(
    // 含多值占位的 SQL
    private val sql: String,
    // 依次绑定到占位的 ids
    private val ids: List<Long>,
){
    suspend fun setGrouped(p1: SQLiteConnection) {
        val _stmt = p1.prepare(sql)
        try {
            // With ids [7, 9], placeholder 1 gets 1, placeholder 2 gets 7 and placeholder 3 gets
            // 9.
            _stmt.bindLong(1, 1)
            var _argIndex = 2
            for (_item in ids) {
                _stmt.bindLong(_argIndex, _item)
                _argIndex++
            }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    suspend fun bindFromFirstAndStep(p1: SQLiteConnection) {
        val _stmt = p1.prepare(sql)
        try {
            var _argIndex = 1
            for (_item in ids) {
                _stmt.bindLong(_argIndex, _item)
                _argIndex++
            }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    suspend fun queryIds(p1: SQLiteConnection): List<Long> {
        val _stmt = p1.prepare(sql)
        try {
            var _argIndex = 1
            for (_item in ids) {
                _stmt.bindLong(_argIndex, _item)
                _argIndex++
            }
            val _result: MutableList<Long> = mutableListOf()
            while (_stmt.step()) {
                val _item_1: Long
                // Only column 0 is read, so the first selected column must hold the id.
                _item_1 = _stmt.getLong(0)
                _result.add(_item_1)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
