package com.melrorio.xime.clipboard

/** Stored bytes against capacity, and whether a copy was refused. */
data class ClipboardRoom(val storedBytes: Long, val capacityBytes: Long, val refused: Boolean)
