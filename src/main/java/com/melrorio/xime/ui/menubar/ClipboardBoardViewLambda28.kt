/*
 * Records where one tab sits by storing a layout's bounds into the slot of the shared array chosen
 * at construction, so any holder of that array sees the update.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

internal class ClipboardBoardViewLambda28(
    private val `$tabBounds`: Array<Rect?>,
    private val `$count`: Int,
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(position: LayoutCoordinates) {
        when (`$count`) {
            0 -> {
                // Bounds are in root coordinates and clipped by ancestors. The slot at count is
                // written.
                `$tabBounds`[0] = position.findRootCoordinates().localBoundingBoxOf(position, true)
            }

            else -> {
                // Both branches store the same value, since count 0 writes slot 0. A count outside
                // the array's range throws ArrayIndexOutOfBoundsException on every call.
                `$tabBounds`[`$count`] = position.findRootCoordinates().localBoundingBoxOf(position, true)
            }
        }
    }
}
