package com.melrorio.xime.clipboard

/** A hardware key press routed to the clipboard board, as the move it asks for. */
data class ClipboardKeyEvent(val navigation: ClipboardNavigation, val repeat: Boolean = false)
