package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

/** The space key drags are measured in: the keyboard card while it is attached, else the root. */
class KeyDragSpace {
    var card: LayoutCoordinates? = null

    /**
     * Measures against the card only while it is set and attached; otherwise falls back to the
     * root coordinates, so a detached card is never queried.
     */
    fun bounds(coords: LayoutCoordinates): Rect {
        val card = card?.takeIf { it.isAttached }
        return (card ?: coords.findRootCoordinates()).localBoundingBoxOf(coords, true)
    }

    /**
     * Same fallback as [bounds]: card-local position while the card is attached, root position
     * otherwise.
     */
    fun point(coords: LayoutCoordinates, localPos: Offset): Offset {
        val card = card?.takeIf { it.isAttached }
        return card?.localPositionOf(coords, localPos) ?: coords.localToRoot(localPos)
    }
}

/** The drag space of the keyboard around a key. */
val LocalKeyDragSpace = staticCompositionLocalOf { KeyDragSpace() }
