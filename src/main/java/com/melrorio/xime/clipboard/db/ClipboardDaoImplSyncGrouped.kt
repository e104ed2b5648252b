/*
 * Delegates syncGrouped to ClipboardDao.syncGroupedSuspendImpl with this DAO and the ids.
 */
package com.melrorio.xime.clipboard.db

suspend fun ClipboardDao_Impl.syncGrouped(ids: ArrayList<Long>) = ClipboardDao.syncGroupedSuspendImpl(this@syncGrouped, ids)
