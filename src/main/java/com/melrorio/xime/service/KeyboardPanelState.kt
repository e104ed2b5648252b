package com.melrorio.xime.service

/** Where the floating keyboard is being dragged: its top-left corner and size, in pixels. */
data class KeyboardPanelState(val x: Float, val y: Float, val width: Float, val height: Float)
