package com.melrorio.xime.ui.theme

import android.graphics.RectF
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntSize

/**
 * A holder for the backdrop bitmap, its uncovered colour and its place callback (the image's bounds
 * for a container size), each stored as passed (ResizingBackdropImage.java is its compiled form).
 */
class ResizingBackdropImage(val image: ImageBitmap, val uncovered: Color, val place: (IntSize) -> RectF)
