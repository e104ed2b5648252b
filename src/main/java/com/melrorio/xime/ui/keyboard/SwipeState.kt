package com.melrorio.xime.ui.keyboard

/**
 * Every field has a default, so SwipeState() is the idle state: nothing swiping, pressed or shown.
 * As a data class, it can be changed with copy(), and equality compares every field.
 */
data class SwipeState(
    val isSwiping: Boolean = false,
    val swipeText: String? = null,
    val isSwipeDown: Boolean = false,
    val charInfos: List<ComposingCharInfo> = emptyList(),
    val isPressed: Boolean = false,
    val pressedText: String? = null,
    /** True when a Spa key is at danger limit */
    val isDanger: Boolean = false,
    /** Long-press preview: true when the popup is showing */
    val isLongPress: Boolean = false,
    /** Long-press preview: symbols to show */
    val longPressItems: List<String> = emptyList(),
    /** Long-press preview: currently selected index */
    val selectedLongPressIndex: Int = 0,
    val longPressDrawableIds: List<String?> = emptyList(),
    /** Flick preview above the key */
    val keyFlick: KeyFlickPreview? = null,
    /**
     * Horizontal anchor for long-press popup: index in [longPressItems] of the tile
     * that aligns with the pressed key (vertical strip under finger while dragging).
     */
    val longPressAnchorIndex: Int = 0,
)

/** One character of the composing text as the swipe bubble shows it. */
data class ComposingCharInfo(val text: String)
