package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.layout.LayoutCoordinates

/** Keeps [targets] informed of the keyboard root bounds, measured in [space]'s coordinates. */
internal fun shiftSlideBoundsTracker(
    targets: ShiftSlideTargets,
    space: KeyDragSpace,
): (LayoutCoordinates) -> Unit = { coordinates ->
    targets.keyboardBounds = space.bounds(coordinates)
}
