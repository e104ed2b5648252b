/*
 * Factory handed to Room.databaseBuilder: it locates the generated implementation of
 * ClipboardDatabase and returns a new instance.
 */
package com.melrorio.xime.clipboard.db

import androidx.room3.util.findAndInstantiateDatabaseImpl

// databaseBuilder 创建数据库实现类实例时使用的工厂
internal object ClipboardDatabaseGetInstanceDatabaseBuilder : () -> ClipboardDatabase {
    override fun invoke(): ClipboardDatabase {
        return findAndInstantiateDatabaseImpl(ClipboardDatabase::class.java)
    }

}
