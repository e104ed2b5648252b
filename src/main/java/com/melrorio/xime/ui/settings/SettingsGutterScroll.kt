/*
 * Forwards scrolling to one of several registered scrollables, chosen anew on every call by
 * current() from each target's latest bounds. The ScrollableState members and the nestedScroll
 * connection both go through current(), so once a caller updates bounds, the next event follows
 * the new choice without any re-registration. When no target has a positive area, every call does
 * nothing and returns zero, false or Unit.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * [ScrollableState] that forwards scrolling and nested-scroll callbacks to one of the registered [targets].
 *
 * The chosen target is the one with the largest non-empty [Target.bounds]; on equal areas the most
 * recently registered target wins.
 */
class SettingsGutterScroll : ScrollableState {

    /**
     * Pairs a scrollable's state with its nested-scroll connection so that direct scrolls and
     * nested-scroll events reach the same scrollable.
     */
    class Target(
        val state: ScrollableState,
        val nestedScroll: NestedScrollConnection,
    ) {
        /** Bounds of this scrollable; targets with empty bounds are skipped. */
        var bounds: Rect = Rect.Zero
    }

    /**
     * List order only settles ties: current() scans it reversed, and maxByOrNull keeps the first
     * maximum it meets, so a later entry beats an earlier one of equal area.
     */
    val targets = mutableListOf<Target>()

    /**
     * Example: bounds 0,0,100,50 (area 5000) lose to 0,0,80,80 (area 6400); a target still at
     * Rect.Zero fails the width and height checks and is never chosen, and null is returned when
     * nothing passes.
     */
    fun current(): Target? =
        targets
            .asReversed()
            .filter { (it.bounds.bottom - it.bounds.top) > 0f && (it.bounds.right - it.bounds.left) > 0f }
            .maxByOrNull { (it.bounds.bottom - it.bounds.top) * (it.bounds.right - it.bounds.left) }

    /**
     * Each callback looks up the target independently, so if bounds change mid-gesture, pre- and
     * post-scroll calls of one gesture can go to different targets.
     */
    val nestedScroll: NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
            current()?.nestedScroll?.onPreScroll(available, source) ?: Offset.Zero

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset =
            current()?.nestedScroll?.onPostScroll(consumed, available, source) ?: Offset.Zero

        override suspend fun onPreFling(available: Velocity): Velocity =
            current()?.nestedScroll?.onPreFling(available) ?: Velocity.Zero

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
            current()?.nestedScroll?.onPostFling(consumed, available) ?: Velocity.Zero
    }

    /**
     * With no target, 0f reports that none of the delta was consumed.
     */
    override fun dispatchRawDelta(delta: Float): Float = current()?.state?.dispatchRawDelta(delta) ?: 0f

    override val isScrollInProgress: Boolean
        get() = current()?.state?.isScrollInProgress ?: false

    override val canScrollBackward: Boolean
        get() = current()?.state?.canScrollBackward ?: false

    override val canScrollForward: Boolean
        get() = current()?.state?.canScrollForward ?: false

    override suspend fun scroll(
        scrollPriority: MutatePriority,
        block: suspend ScrollScope.() -> Unit,
    ) {
        // With no target, the block never runs and the call returns at once.
        current()?.state?.scroll(scrollPriority, block)
    }
}
