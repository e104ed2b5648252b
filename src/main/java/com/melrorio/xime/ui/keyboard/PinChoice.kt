package com.melrorio.xime.ui.keyboard

/**
 * The pin card of a long-pressed candidate: whether it is pinned, the place it holds, the place
 * "pin here" would keep it at (0 when not offered), that action, and the pin/unpin toggle.
 */
data class PinChoice(
    val pinned: Boolean,
    val place: Int,
    val pinAtPlace: Int,
    val applyHere: (() -> Unit)?,
    val apply: () -> Unit,
)
