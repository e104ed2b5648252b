/*
 * Delegates trimHistory to ClipboardDao.trimHistorySuspendImpl with this DAO, maxCount and cutoff
 * unchanged.
 */
package com.melrorio.xime.clipboard.db

suspend fun ClipboardDao_Impl.trimHistory(maxCount: Int, cutoff: Long) = ClipboardDao.trimHistorySuspendImpl(
      this@trimHistory,
      maxCount,
      cutoff,
    )
