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
