package com.melrorio.xime.clipboard

/** A visible grid cell of the board in pixels, for arrow-key navigation. */
data class ClipboardCell(val key: String, val x: Int, val y: Int, val width: Int, val height: Int)
