package com.melrorio.xime.ui.theme

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.IntSize
import com.melrorio.xime.util.backdropResizeDraw
import com.melrorio.xime.util.coverRect

/**
 * Backdrop pixels plus the size they were rendered at (FrostedBackdropPixels.java is its compiled form).
 */
class FrostedBackdropPixels(
    val image: ImageBitmap?,
    val renderedSize: IntSize,
    val inMotion: Boolean,
    val isImage: Boolean,
    val picture: ResizingBackdropImage?,
) {
    /**
     * Picks a layer for [containerSize], or returns null when the chosen mode draws nothing or its
     * source is null: the resizing picture placed for the container, or the rendered pixels covering it.
     */
    internal fun layer(containerSize: IntSize): BackdropLayer? =
        when (backdropResizeDraw(inMotion, picture != null, isImage, renderedSize, containerSize)) {
            2 -> picture?.let {
                // Bounds are recomputed from the place callback on every call.
                val bounds = it.place(containerSize)
                BackdropLayer(it.image, Rect(bounds.left, bounds.top, bounds.right, bounds.bottom), it.uncovered)
            }
            3 -> image?.let { BackdropLayer(it, coverRect(renderedSize, containerSize), null) }
            else -> null
        }
}
