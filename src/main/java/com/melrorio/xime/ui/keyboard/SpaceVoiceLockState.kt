/*
 * Keeps snapshot-observed flags and a finger offset for a press-and-slide gesture over a space
 * key, plus plain geometry that both hit tests pass to spaceVoiceLockLayout. Until metrics is set
 * and the layout resolves, cancelButtonContains answers false and zoneSide answers 0.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * A static local whose default is null, so a reader must handle the case where no state is
 * provided.
 */
val LocalSpaceVoiceLock = staticCompositionLocalOf<SpaceVoiceLockState?> { null }

class SpaceVoiceLockState {
    var holding by mutableStateOf(false)

    var armed by mutableStateOf(false)

    var side by mutableIntStateOf(0)

    var lockedSide by mutableIntStateOf(1)

    var cancelShown by mutableStateOf(false)

    var cancelArmed by mutableStateOf(false)

    var locked by mutableStateOf(false)

    var finger by mutableStateOf(Offset.Unspecified)

    fun cancelButtonContains(f: Offset): Boolean {
        val m = metrics ?: return false
        val deck = spaceVoiceLockLayout(host, space, m) ?: return false
        return (f - deck.cancel).getDistance() <= m.radius + m.slop
    }

    val lockReady: Boolean get() = holding && armed

    var host: Rect = Rect.Zero

    /**
     * This takes host's value once, at construction (Rect.Zero), and does not follow later
     * assignments to host.
     */
    var space: Rect = host

    var metrics: SpaceVoiceLockMetrics? = null

    /** Where the lock layer sits in the window. */
    var keyboardLeftInWindow = 0f
    var keyboardTopInWindow = 0f

    /** 指位所在的触区：-1 左侧、1 右侧，都不在则为 0。 */
    fun zoneSide(f: Offset): Int {
        val m = metrics ?: return 0
        val deck = spaceVoiceLockLayout(host, space, m) ?: return 0
        val zone = deck.zone
        for (s in intArrayOf(-1, 1)) {
            val face = if (s < 0) deck.left else deck.right
            // Multiplying by s flips the axis so that dx >= 0 means beyond that side's anchor. For
            // example, with s = -1, face.x = 100 and f.x = 80 give dx = 20. Because the left side
            // is tested first, it wins where both zones overlap.
            val dx = (f.x - face.x) * s
            // 离该侧锚点足够近，或在该侧外面且不低于锚点 y + zone
            if ((f - face).getDistance() <= zone || dx >= 0f && f.y <= face.y + zone) return s
        }
        return 0
    }
}
