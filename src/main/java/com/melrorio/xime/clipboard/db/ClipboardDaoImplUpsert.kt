/*
 * Delegates upsert to ClipboardDao.upsertSuspendImpl with this DAO and every argument in order.
 */
package com.melrorio.xime.clipboard.db

suspend fun ClipboardDao_Impl.upsert(text: String, now: Long, searchKey: String, fromDevice: Boolean, sensitive: Boolean) = ClipboardDao.upsertSuspendImpl(this@upsert, text, now, searchKey, fromDevice, sensitive)
