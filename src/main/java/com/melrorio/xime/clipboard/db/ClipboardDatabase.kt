/*
 * Room database exposing ClipboardDao, held in a volatile singleton that is built under a lock on
 * first use. Before building, the singleton hands an old and a new database path to
 * moveLegacyDatabase and opens whatever name that returns. The companion also holds schema
 * migrations 1→2 through 7→8. Each one is a ClipboardDatabaseMigration whose lambda runs raw SQL
 * on the connection being upgraded. Several of them rebuild a table: they create a new one, copy
 * the rows, rename the old table aside and rename the new one into place, because SQLite's ALTER
 * TABLE cannot change column types or primary keys.
 */
package com.melrorio.xime.clipboard.db

import android.content.Context
import androidx.room3.Room
import androidx.room3.RoomDatabase
import androidx.sqlite.execSQL

/**
 * Room supplies the concrete subclass; clipboardDao returns the DAO whose queries run on this
 * database.
 */
abstract class ClipboardDatabase : RoomDatabase() {
    abstract fun clipboardDao(): ClipboardDao

    companion object {
        /** The one database of the process; an older file under the legacy name is moved over first. */
        fun getInstance(context: Context): ClipboardDatabase = instance ?: synchronized(this) {
            // Second null check inside the lock: a thread that waited on the monitor gets the
            // instance the first thread built instead of building another.
            instance ?: run {
                // The application context is used so that the long-lived singleton keeps no
                // reference to a shorter-lived caller context.
                val app = context.applicationContext
                // The file Room opens is whichever name moveLegacyDatabase returns, so the result
                // depends on what that call finds on disk.
                val name = moveLegacyDatabase(app.getDatabasePath("clipboard_database"), app.getDatabasePath("clipboard.db"))
                // also stores the new database in instance only when run built one, and does so
                // before the lock is released.
                Room.databaseBuilder(app, name, ClipboardDatabaseGetInstanceDatabaseBuilder).build()
            }.also { instance = it }
        }

        /**
         * Volatile makes the write done inside synchronized visible to the unlocked first read in
         * getInstance, so no thread keeps seeing null after another has built the database.
         */
        @Volatile
        private var instance: ClipboardDatabase? = null

        /**
         * These are the suffixes SQLite appends to a database file name for its write-ahead log,
         * shared-memory file and rollback journal.
         */
        internal val SIDE_FILES = listOf("-wal", "-shm", "-journal")

        /**
         * Adds columns to the old clipboard table. SQLite requires a default for every NOT NULL
         * column added this way, so existing rows get 0 and remoteId gets NULL.
         */
        internal val MIGRATION_1_2 = ClipboardDatabaseMigration(1, 2) {
            execSQL("ALTER TABLE clipboard ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0")
            execSQL("ALTER TABLE clipboard ADD COLUMN isFavorite INTEGER NOT NULL DEFAULT 0")
            execSQL("ALTER TABLE clipboard ADD COLUMN remoteId INTEGER DEFAULT NULL")
            execSQL("ALTER TABLE clipboard ADD COLUMN isFromPeer INTEGER NOT NULL DEFAULT 0")
        }

        /**
         * New columns default to empty text and 0. IF NOT EXISTS lets the index statements succeed
         * when an index of that name is already present.
         */
        internal val MIGRATION_2_3 = ClipboardDatabaseMigration(2, 3) {
            execSQL("ALTER TABLE clipboard ADD COLUMN searchKey TEXT NOT NULL DEFAULT ''")
            execSQL("ALTER TABLE clipboard ADD COLUMN isPinned INTEGER NOT NULL DEFAULT 0")
            execSQL("ALTER TABLE clipboard ADD COLUMN pinnedOrder INTEGER NOT NULL DEFAULT 0")
            execSQL("CREATE INDEX IF NOT EXISTS index_clipboard_isPinned ON clipboard(isPinned)")
            execSQL("CREATE INDEX IF NOT EXISTS index_clipboard_searchKey ON clipboard(searchKey)")
        }

        /**
         * Rebuild needed because ALTER TABLE cannot change a column type or add AUTOINCREMENT.
         * Copied rows keep their ids, and inserting explicit ids into an AUTOINCREMENT table
         * raises its sqlite_sequence value, so new ids continue above them. Example: isPinned 3
         * with timestamp 1000 becomes isPinned 1 and pinnedOrder 1000; isPinned 0 gives 0 and 0.
         */
        internal val MIGRATION_3_4 = ClipboardDatabaseMigration(3, 4) {
            // 2. 重建表结构以应用新的主键和索引
            // 将 isPinned 改为 TINYINT
            // 将 id 从 INTEGER PRIMARY KEY 改为 INTEGER PRIMARY KEY AUTOINCREMENT
            execSQL(
                "CREATE TABLE IF NOT EXISTS `clipboard_new` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, " +
                        "`isFavorite` INTEGER NOT NULL, `remoteId` INTEGER, " +
                        "`isFromPeer` INTEGER NOT NULL, `searchKey` TEXT NOT NULL, " +
                        "`isPinned` TINYINT NOT NULL, `pinnedOrder` INTEGER NOT NULL)"
            )

            // 3. 迁移数据
            // 对于之前 isPinned > 0 的记录，我们将其置为 1 (true)
            // 为了保留之前的置顶顺序，我们使用 timestamp 作为一个简单的替代顺序填充

            execSQL(
                "INSERT INTO `clipboard_new` (id, text, timestamp, isFavorite, remoteId, isFromPeer, searchKey, isPinned, pinnedOrder) " +
                        "SELECT id, text, timestamp, isFavorite, remoteId, isFromPeer, searchKey, " +
                        "CASE WHEN isPinned > 0 THEN 1 ELSE 0 END, " +
                        "CASE WHEN isPinned > 0 THEN timestamp ELSE 0 END " +
                        "FROM `clipboard`"
            )

            // 4. 切换表
            execSQL("ALTER TABLE clipboard RENAME TO clipboard_backup")
            // The old table must be renamed away first, because the new table can only take the
            // name clipboard once that name is free.
            execSQL("ALTER TABLE clipboard_new RENAME TO clipboard")

            // After the rename these indexes belong to clipboard_backup. Index names are global in
            // a SQLite schema, so without these drops the CREATE INDEX IF NOT EXISTS lines below
            // would do nothing and leave the new table unindexed.
            execSQL("DROP INDEX IF EXISTS index_clipboard_searchKey")
            execSQL("DROP INDEX IF EXISTS index_clipboard_isPinned")
            // 5. 重新创建索引
            execSQL("CREATE INDEX IF NOT EXISTS index_clipboard_searchKey ON clipboard(searchKey)")
            execSQL("CREATE INDEX IF NOT EXISTS index_clipboard_isPinned ON clipboard(isPinned)")

            // 6. 删除备份表
            execSQL("DROP TABLE IF EXISTS clipboard_backup")
        }

        /**
         * The later UPDATE matches every row, because groupId was just added with default 0.
         * Example: row id 7 gets groupId 7, groupIndex 0 and isPrimary 1.
         */
        internal val MIGRATION_4_5 = ClipboardDatabaseMigration(4, 5) {
            // 添加群组标识字段
            // groupId: 同一复制序列的标识，单条复制的 groupId 为自身的 id
            // groupIndex: 在群组中的顺序
            // isPrimary: 是否为群组首条（用于 UI 折叠展示）
            execSQL("ALTER TABLE clipboard ADD COLUMN groupId INTEGER NOT NULL DEFAULT 0")
            execSQL("ALTER TABLE clipboard ADD COLUMN groupIndex INTEGER NOT NULL DEFAULT 0")
            execSQL("ALTER TABLE clipboard ADD COLUMN isPrimary TINYINT NOT NULL DEFAULT 0")
            // 将已有数据迁移为单条群组（每条自成一组，且为主条目）
            execSQL("UPDATE clipboard SET groupId = id, groupIndex = 0, isPrimary = 1 WHERE groupId = 0")
        }

        internal val MIGRATION_5_6 = ClipboardDatabaseMigration(5, 6) {
            // Drop the old primary-code index, then rename the column
            execSQL("DROP INDEX IF EXISTS `index_clipboard_entries_primaryCode`")
            execSQL("ALTER TABLE `clipboard_entries` RENAME COLUMN `primaryCode` TO `code`")
            execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_entries_code` ON `clipboard_entries`(`code`)")

            // Add isQuickSend column
            execSQL("ALTER TABLE `clipboard_entries` ADD COLUMN `isQuickSend` TINYINT NOT NULL DEFAULT 0")
            // Rebuild the table with the new column set
            execSQL(
                "CREATE TABLE IF NOT EXISTS `clipboard_entries_new` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, " +
                        "`code` TEXT NOT NULL, `isQuickSend` TINYINT NOT NULL, " +
                        "`searchKey` TEXT NOT NULL, `isPinned` TINYINT NOT NULL, " +
                        "`pinnedOrder` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, " +
                        "`groupIndex` INTEGER NOT NULL, `isPrimary` TINYINT NOT NULL, " +
                        "`isSensitive` TINYINT NOT NULL, `consumed` TINYINT NOT NULL, " +
                        "`fromRemote` TINYINT NOT NULL)"
            )
            // Every row is copied with isQuickSend as the constant 0, so the value in the column
            // added just above is never read and all migrated rows start as non-quick-send.
            execSQL(
                "INSERT INTO `clipboard_entries_new` (id, text, timestamp, code, isQuickSend, searchKey, isPinned, pinnedOrder, groupId, groupIndex, isPrimary, isSensitive, consumed, fromRemote) " +
                        "SELECT id, text, timestamp, code, 0, searchKey, isPinned, pinnedOrder, groupId, groupIndex, isPrimary, isSensitive, consumed, fromRemote FROM `clipboard_entries`"
            )
            execSQL("ALTER TABLE `clipboard_entries` RENAME TO `clipboard_entries_backup`")
            execSQL("ALTER TABLE `clipboard_entries_new` RENAME TO `clipboard_entries`")
            // These indexes, including the code index created above, moved with the renamed table
            // to clipboard_entries_backup. Dropping them by name frees the names, so the CREATE
            // lines attach fresh indexes to the new table before the backup is dropped.
            execSQL("DROP INDEX IF EXISTS `index_clipboard_entries_searchKey`")
            execSQL("DROP INDEX IF EXISTS `index_clipboard_entries_isPinned`")
            execSQL("DROP INDEX IF EXISTS `index_clipboard_entries_code`")
            execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_entries_searchKey` ON `clipboard_entries`(`searchKey`)")
            execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_entries_isPinned` ON `clipboard_entries`(`isPinned`)")
            execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_entries_code` ON `clipboard_entries`(`code`)")
            execSQL("DROP TABLE IF EXISTS `clipboard_entries_backup`")
        }

        /**
         * Every copied row gets grouped = 0, so no entry counts as grouped right after this
         * upgrade. Ids, pins and the other values carry over unchanged.
         */
        internal val MIGRATION_6_7 = ClipboardDatabaseMigration(6, 7) {
            // 闭包内 this = SQLiteConnection

            // 1. 新表：consumed 改为 INTEGER，isSensitive 列改名为 sensitive
            execSQL(
                "CREATE TABLE IF NOT EXISTS `clipboard_entries_new` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, " +
                        "`code` TEXT NOT NULL, `isQuickSend` TINYINT NOT NULL, " +
                        "`searchKey` TEXT NOT NULL, `isPinned` TINYINT NOT NULL, " +
                        "`grouped` TINYINT NOT NULL, " +
                        "`pinnedOrder` INTEGER NOT NULL, " +
                        "`sensitive` TINYINT NOT NULL, `consumed` INTEGER NOT NULL, " +
                        "`fromRemote` TINYINT NOT NULL)"
            )
            // 2. 拷贝老数据（旧 groupId/groupIndex/isPrimary 不再存在，也不再迁移）
            execSQL(
                "INSERT INTO `clipboard_entries_new` (" +
                        "id, text, timestamp, code, isQuickSend, searchKey, isPinned, grouped, pinnedOrder, " +
                        "sensitive, consumed, fromRemote) " +
                        "SELECT id, text, timestamp, code, isQuickSend, searchKey, isPinned, 0, pinnedOrder, " +
                        "isSensitive, consumed, fromRemote FROM `clipboard_entries`"
            )
            // 3. 切换
            execSQL("ALTER TABLE `clipboard_entries` RENAME TO `clipboard_entries_backup`")
            // The old searchKey, isPinned and code indexes stay on the table renamed to backup.
            // The new table's only index is therefore the composite one below, whose leading
            // columns isQuickSend, isPinned, grouped and code match the equality filters in
            // unpinGrouped.
            execSQL("ALTER TABLE `clipboard_entries_new` RENAME TO `clipboard_entries`")
            // 4. 建立联合索引
            execSQL("CREATE INDEX IF NOT EXISTS `index_clipboard_entries_isQuickSend_isPinned_grouped_code_searchKey` " +
                    "ON `clipboard_entries`(`isQuickSend`, `isPinned`, `grouped`, `code`, `searchKey`)")
            // 5. 不删 backup，留给 MIGRATION_7_8 清理
        }

        /**
         * 7 → 8：清掉 MIGRATION_6_7 遗留的 backup 表。
         */
        internal val MIGRATION_7_8 = ClipboardDatabaseMigration(7, 8) {
            // Dropping the backup table also removes the indexes still attached to it; IF EXISTS
            // makes this a no-op when no backup is present.
            execSQL("DROP TABLE IF EXISTS `clipboard_entries_backup`")
        }
    }
}
