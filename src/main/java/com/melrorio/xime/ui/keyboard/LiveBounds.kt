/*
 * Gives a key's bounds in root coordinates at the moment of use and prefers the live layout
 * coordinates over a cached rectangle.
 */
package com.melrorio.xime.ui.keyboard

import android.os.SystemClock
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import com.melrorio.xime.util.FileLogger
import kotlin.math.abs

/**
 * 返回按键当前在根布局中的实时矩形；坐标不可用时回退到缓存矩形，
 * 与缓存偏差超过 1px 时限频记录日志。
 */
class LiveBounds {
    var coordinates: LayoutCoordinates? = null
    private var lastLogAt = 0L

    fun current(cached: Rect, tag: String): Rect {
        // Unset or detached coordinates return the cached rect unchanged.
        val live = coordinates?.takeIf { it.isAttached } ?: return cached
        val bounds = live.findRootCoordinates().localBoundingBoxOf(live, clipBounds = false)
        // A cached Rect.Zero is treated as unset, so it never counts as drift.
        val drifting = cached != Rect.Zero && (
            abs(bounds.left - cached.left) > 1f ||
                abs(bounds.top - cached.top) > 1f ||
                abs(bounds.right - cached.right) > 1f ||
                abs(bounds.bottom - cached.bottom) > 1f
        )
        if (drifting) {
            val now = SystemClock.uptimeMillis()
            // lastLogAt is per instance, so each instance logs at most once every two seconds of
            // uptime.
            if (now - lastLogAt >= 2_000L) {
                lastLogAt = now
                FileLogger.w("PressBubble", "press-bubble: $tag cached=$cached live=$bounds")
            }
        }
        return bounds
    }
}
