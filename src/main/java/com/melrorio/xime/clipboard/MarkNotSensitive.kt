package com.melrorio.xime.clipboard

import android.util.Log

/**
 * Converts a kept password into an ordinary searchable clipboard text entry.
 */
internal suspend fun ClipboardManager.markNotSensitive(id: Long, text: String): Unit {
	// Any failure is logged and swallowed, so callers never see it.
	try {
	    dao.setSensitive(id, false)
	    dao.setSearchKey(id, searchKey(text))
	} catch (throwable: Throwable) {
	    Log.e("ClipboardManager", "Could not unmark a kept password", throwable)
	}
}
