package com.melrorio.xime.ui.keyboard

data class KeyFlickPreview(
    val text: String,
    val progress: Float,
    val origin: KeyFlickOrigin
) {
    /**
     * Only TOP and TOP_END count as from the top; every other origin gives false.
     */
    val fromTop: Boolean get() = origin == KeyFlickOrigin.TOP_END || origin == KeyFlickOrigin.TOP
}

/** Where a flick preview comes from on its key. */
enum class KeyFlickOrigin { TOP, TOP_END, LEFT, RIGHT, BOTTOM }

/**
 * The flick preview of a vertical drag of [dy] (px; [dx] across it): none until the drag passes
 * [startPx] along a direction that has text ([upText] up, [downText] down) and leads the
 * horizontal one, then its text growing to full at [fullPx]; [upFromTop]/[downFromTop] say whether
 * each direction's preview comes in from the key's top.
 */
fun keyFlickPreview(
    dx: Float,
    dy: Float,
    startPx: Float,
    fullPx: Float,
    upText: String?,
    downText: String?,
    upFromTop: Boolean,
    downFromTop: Boolean,
): KeyFlickPreview? {
    val distance = kotlin.math.abs(dy)
    if (distance <= startPx || kotlin.math.abs(dx) > distance) return null
    val text = (if (dy < 0f) upText else downText) ?: return null
    val fromTop = if (dy < 0f) upFromTop else downFromTop
    val progress = if (fullPx <= startPx) 1f else ((distance - startPx) / (fullPx - startPx)).coerceIn(0f, 1f)
    return KeyFlickPreview(text, progress, if (fromTop) KeyFlickOrigin.TOP else KeyFlickOrigin.BOTTOM)
}
