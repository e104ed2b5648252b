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
