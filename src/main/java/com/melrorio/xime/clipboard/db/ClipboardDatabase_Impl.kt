/*
 * Implements the Room database over a single table, clipboard_entries, at schema version 1. The
 * open delegate creates the table, its text index and Room's master table on a fresh database,
 * starts invalidation tracking on each open, and checks that the live table matches the columns
 * and index declared here. The invalidation tracker watches the same table that clearAllTables
 * empties. The one DAO instance is built lazily against this object. No type converters,
 * auto-migration specs or auto-migrations are registered, so an existing schema must match this
 * declaration exactly.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.InvalidationTracker
import androidx.room3.RoomOpenDelegate
import androidx.room3.executeSQL
import androidx.room3.migration.AutoMigrationSpec
import androidx.room3.migration.Migration
import androidx.room3.util.TableInfo
import androidx.room3.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

public class ClipboardDatabase_Impl : ClipboardDatabase() {
    /**
     * Built once, on the first clipboardDao() call, and bound to this database; Kotlin's default
     * lazy mode synchronizes that first construction across threads.
     */
    private val _clipboardDao: Lazy<ClipboardDao> = lazy {
        ClipboardDao_Impl(this)
    }

    override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 1 with two hash strings; the first is the same value createAllTables writes into
        // room_master_table, and Room compares it with the stored value when an existing database
        // is opened.
        val _openDelegate = object : RoomOpenDelegate(1, "35b8bf75a79560c5f85bfaef965df015", "5ad1d86f60b3f38868473e8b0f13c84b") {
            override suspend fun createAllTables(connection: SQLiteConnection) {
                // Every column is NOT NULL, Boolean fields are stored as INTEGER 0 or 1 and
                // default to 0, and string columns default to '', so a row inserted by SQL with
                // only id, text and timestamp reads back with every flag false.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `clipboard_entries` (`id` INTEGER NOT NULL, `text` TEXT NOT NULL, `code` TEXT NOT NULL DEFAULT '', `timestamp` INTEGER NOT NULL DEFAULT 0, `isPinned` INTEGER NOT NULL DEFAULT 0, `isQuickSend` INTEGER NOT NULL DEFAULT 0, `consumed` INTEGER NOT NULL DEFAULT 0, `searchKey` TEXT NOT NULL DEFAULT '', `fromDevice` INTEGER NOT NULL DEFAULT 0, `sensitive` INTEGER NOT NULL DEFAULT 0, `grouped` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
                // Non-unique index on text; its name and column must match the Index listed in
                // onValidateSchema, or validation fails.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_entries_text` ON `clipboard_entries` (`text`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on the fixed row id keeps exactly one hash row, even if this
                // runs again.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '35b8bf75a79560c5f85bfaef965df015')")
            }

            override suspend fun dropAllTables(connection: SQLiteConnection) {
                // Only the entity table is dropped; room_master_table is left in place.
                connection.execSQL("DROP TABLE IF EXISTS `clipboard_entries`")
            }

            override suspend fun onCreate(connection: SQLiteConnection) {
            }

            override suspend fun onOpen(connection: SQLiteConnection) {
                // Connects the tracker from createInvalidationTracker to this connection each time
                // the database opens.
                internalInitInvalidationTracker(connection)
            }

            override suspend fun onPreMigrate(connection: SQLiteConnection) {
            }

            override suspend fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Builds the expected TableInfo by hand, reads the actual one from SQLite and compares
            // them with equals, so a missing or retyped column, or a missing index, makes the
            // check fail.
            override suspend fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val columns = mutableMapOf<String, TableInfo.Column>()
                // primaryKeyPosition 1 marks id as the only key column; 0 on every other column
                // means it is not part of the key.
                columns.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("text", TableInfo.Column(name = "text", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("code", TableInfo.Column(name = "code", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = "''", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("timestamp", TableInfo.Column(name = "timestamp", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("isPinned", TableInfo.Column(name = "isPinned", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("isQuickSend", TableInfo.Column(name = "isQuickSend", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("consumed", TableInfo.Column(name = "consumed", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("searchKey", TableInfo.Column(name = "searchKey", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = "''", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("fromDevice", TableInfo.Column(name = "fromDevice", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("sensitive", TableInfo.Column(name = "sensitive", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                columns.put("grouped", TableInfo.Column(name = "grouped", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                val foreignKeys = mutableSetOf<TableInfo.ForeignKey>()
                val indices = mutableSetOf<TableInfo.Index>()
                indices.add(TableInfo.Index(name = "index_clipboard_entries_text", unique = false, columns = listOf("text"), orders = listOf("ASC")))
                val _info = TableInfo(name = "clipboard_entries", columns = columns, foreignKeys = foreignKeys, indices = indices)
                val _existingInfo = read(connection, "clipboard_entries")
                // On a mismatch the result carries both descriptions, expected first and then
                // found, so the failure message shows the difference.
                if (!_info.equals(_existingInfo)) {
                    return RoomOpenDelegate.ValidationResult(false, "clipboard_entries(com.melrorio.xime.clipboard.db.ClipboardEntry).\n Expected:\n" + _info + "\n" + " Found:\n" + _existingInfo)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps stay empty because there are no shadow tables or views, so only
        // clipboard_entries itself is tracked.
        val shadowTablesMap = mutableMapOf<String, String>()
        val tableViewsMap = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(
            this,
            shadowTablesMap,
            tableViewsMap,
            "clipboard_entries",
        )
    }

    public override suspend fun clearAllTables() {
        val tableNames = arrayOf("clipboard_entries")
        // Opens a writable connection and deletes rows table by table; table and index definitions
        // stay, and only data is removed.
        super.useConnection(isReadOnly = false) { transactionRunner ->
            for (tableName in tableNames) {
                transactionRunner.executeSQL("DELETE FROM `$tableName`")
            }
        }
    }

    /**
     * ClipboardDao maps to an empty list, so it needs no column type converter classes.
     */
    override fun getRequiredColumnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(ClipboardDao::class, emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredDaoReturnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(ClipboardDao::class, emptyList())
        return _typeConvertersMap
    }

    /**
     * The empty set here and the empty list below mean version 1 has no automatic migrations to
     * build.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * Returns the same lazily created DAO on every call.
     */
    override fun clipboardDao(): ClipboardDao = _clipboardDao.value
}
