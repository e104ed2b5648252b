package com.melrorio.xime.ui.keyboard

data class ResizeRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    val centerX: Float get() = (left + right) / 2f
    val centerY: Float get() = (top + bottom) / 2f
    val width: Float get() = right - left
    val height: Float get() = bottom - top
    /**
     * Returns a new rect. Moving all four edges keeps width and height unchanged.
     */
    fun translated(dx: Float, dy: Float): ResizeRect = ResizeRect(
        left = left + dx,
        top = top + dy,
        right = right + dx,
        bottom = bottom + dy,
    )
}

/**
 * This rect moved the least way inside [bounds], its size kept; on an axis where it is larger than
 * [bounds] it is centred on them.
 */
fun ResizeRect.coerceInside(bounds: ResizeRect): ResizeRect {
    fun shift(start: Float, end: Float, min: Float, max: Float): Float = when {
        end - start > max - min -> (min + max) / 2f - (start + end) / 2f
        start < min -> min - start
        end > max -> max - end
        else -> 0f
    }
    return translated(shift(left, right, bounds.left, bounds.right), shift(top, bottom, bounds.top, bounds.bottom))
}
