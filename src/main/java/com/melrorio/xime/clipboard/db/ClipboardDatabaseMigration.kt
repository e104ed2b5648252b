/*
 * Wraps a lambda over SQLiteConnection as a Migration. migrate runs it with Room's connection as
 * receiver, so bare execSQL calls reach the database being upgraded.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection

// 以闭包给出迁移步骤的 Migration，闭包在待迁移的连接上执行
class ClipboardDatabaseMigration(
    startVersion: Int,
    endVersion: Int,
    private val migrateBody: SQLiteConnection.() -> Unit,
) : Migration(startVersion, endVersion) {
    override suspend fun migrate(connection: SQLiteConnection) {
        connection.migrateBody()
    }
}
