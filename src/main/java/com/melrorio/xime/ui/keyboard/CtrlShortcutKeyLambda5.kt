package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.toSize

/** Stores a key's bounds in the drag space each time the key is placed. */
class CtrlShortcutKeyLambda5(
    private val space: KeyDragSpace,
    private val bounds: MutableState<Rect>,
    private val kind: Int,
) : (LayoutCoordinates) -> Unit {

    /**
     * This runs on every placement, so the stored rect follows the key whenever layout moves it,
     * and readers always see its latest bounds.
     */
    override fun invoke(coordinates: LayoutCoordinates) {
        when (kind) {
            // Kinds 0 and 2 build the rect from the key's origin and size; the others ask the space for it.
            0 -> bounds.value = Rect(space.point(coordinates, Offset.Zero), coordinates.size.toSize())
            1 -> bounds.value = space.bounds(coordinates)
            2 -> bounds.value = Rect(space.point(coordinates, Offset.Zero), coordinates.size.toSize())
            else -> bounds.value = space.bounds(coordinates)
        }
    }
}
