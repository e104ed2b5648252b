package com.melrorio.xime

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.RulerKt
import coil.util._Collections

/**
 * Writes one Rect per key into map on each call, replacing any earlier entry for that key; classId
 * picks a clipped or an unclipped rectangle.
 */
class CustomLayoutActivityKtExternalSyntheticLambda23(
    val map: MutableMap<String, Rect>,
    val key: String,
    // Selects which captured lambda body runs.
    val classId: Int
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(coordinates: LayoutCoordinates) {
        when (classId) {
            0 -> {
                // The box is expressed in root coordinates and clipped to ancestor bounds because
                // clipBounds is true.
                map[key] = RulerKt.findRootCoordinates(coordinates).localBoundingBoxOf(coordinates, true)
            }
            else -> {
                val rootOffset = coordinates.localToRoot_MK_Hz9U(0L)
                // Size holds width in the high 32 bits and height in the low 32, so a 100 by 40
                // layout gives width 100f and height 40f.
                val width = (coordinates.getSize_YbymL2g() shr 32).toInt().toFloat()
                val height = (coordinates.getSize_YbymL2g() and 0xffffffffL).toInt().toFloat()
                // Packs width and height into a Size value.
                val size = (width.toRawBits().toLong() shl 32) or (height.toRawBits().toLong() and 0xffffffffL)
                // Unlike branch 0, this uses the full size from the root offset of the local
                // origin, with no clipping.
                map[key] = _Collections.Rect_tz77jQw(rootOffset, size)
            }
        }
    }
}
