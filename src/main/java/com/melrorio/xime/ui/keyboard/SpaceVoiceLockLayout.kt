package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlin.math.max
import kotlin.math.min

/** The two lock targets beside the space bar, [left] and [right], and the reach of each ([zone]). */
data class SpaceVoiceLockLayout(val left: Offset, val right: Offset, val zone: Float) {
    /** Midway between the targets, at their height: where the cancel button sits. */
    val cancel: Offset get() = Offset((left.x + right.x) / 2f, left.y)
}

// Places the two lock targets symmetrically around the space bar, inside the host bounds.
fun spaceVoiceLockLayout(host: Rect, space: Rect, metrics: SpaceVoiceLockMetrics): SpaceVoiceLockLayout? {
    val top = host.top
    val bottom = host.bottom
    val spaceLeft = space.left
    val spaceRight = space.right
    val gap = metrics.gap
    val reach = metrics.reach
    val radius = metrics.radius
    val inset = metrics.margin + radius
    val hostRight = host.right
    val hostLeft = host.left
    if (hostRight - hostLeft < inset * 2f) return null
    val height = bottom - top
    if (height <= 0f) return null
    val hasSpace = spaceRight - spaceLeft > 0f
    val centerX = if (hasSpace) {
        space.center.x.coerceIn(hostLeft + inset, hostRight - inset)
    } else {
        // Without a usable space bar the targets centre on the host.
        host.center.x
    }
    val maxRight = if (hasSpace) min(hostRight - inset, spaceRight + reach) else hostRight - inset
    val minLeft = if (hasSpace) max(hostLeft + inset, spaceLeft - reach) else hostLeft + inset
    // Taking the nearer bound keeps both targets the same distance from the centre.
    val offset = min(maxRight - centerX, centerX - minLeft)
    if (offset < radius * 2f + gap) return null
    // Row height is the inset, or half the host height if that is smaller.
    val y = min(inset, height / 2f) + top
    // Zone is at most metrics.zone and at least slop + radius; in between it shrinks so it ends a
    // gap short of the centre.
    val zone = min(metrics.zone, max(metrics.slop + radius, offset - radius - gap))
    return SpaceVoiceLockLayout(Offset(centerX - offset, y), Offset(centerX + offset, y), zone)
}
