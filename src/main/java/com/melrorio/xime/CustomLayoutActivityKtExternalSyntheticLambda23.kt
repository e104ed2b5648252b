/*
 * Records the bounds of a laid-out node into a shared map under a fixed key, called with that
 * node's LayoutCoordinates. Branch 0 asks the root coordinates for a bounding box clipped by
 * ancestors, while every other classId builds an unclipped rect from the node's top-left in root
 * space and its measured size.
 */
package com.melrorio.xime

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates

class CustomLayoutActivityKtExternalSyntheticLambda23(
    val map: MutableMap<String, Rect>,
    val key: String,
    // Selects which captured lambda body runs.
    val classId: Int
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        when (classId) {
            0 -> {
                // Each call overwrites the earlier entry for key, so the map only keeps the latest
                // bounds reported.
                map[key] = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
            }
            else -> {
                // Offset.Zero is the node's own top-left corner mapped into root space; unlike
                // branch 0, no clipping applies.
                val rootOffset = coordinates.localToRoot(Offset.Zero)
                // A 100 by 40 layout gives width 100f and height 40f.
                val width = coordinates.size.width.toFloat()
                val height = coordinates.size.height.toFloat()
                val size = Size(width, height)
                map[key] = Rect(rootOffset, size)
            }
        }
    }
}
