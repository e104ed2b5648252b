package com.melrorio.xime.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/** Backdrop frame: where the keyboard window's shared backdrop is drawn, its [origin] and [size] (KeyboardBackdropFrame.java is its compiled form). */
data class KeyboardBackdropFrame(val origin: Offset, val size: IntSize)
