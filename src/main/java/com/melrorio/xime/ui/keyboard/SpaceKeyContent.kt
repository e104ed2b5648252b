/*
 * Captures every argument of one space-key call as read-only properties and, on each invoke,
 * forwards them unchanged to SpaceKey_EOdTA04 together with the supplied Composer, so the same
 * call can be replayed whenever Compose invokes this object as a (Composer, Int) function.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

// Restarts SpaceKey when its scope is recomposed
class SpaceKeyContent(
    val label: String,
    val showLabel: Boolean,
    val isChinese: Boolean,
    val cursorSwipeEnabled: Boolean,
    val swipeUpEnabled: Boolean,
    val keyColor: Long,
    val textColor: Long,
    val enabled: Boolean,
    val minSize: Float,
    val maxSize: Float,
    val modifier: Modifier,
    val onSpace: (Offset) -> Unit,
    val onCursorMove: (Offset) -> Unit,
    val onSwipeUp: (Offset) -> Unit,
    val onSwipeDown: (Offset) -> Unit,
    changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The flags come from a constant 1 run through updateChangedFlags, not from the changed
        // argument of invoke, so the value passed on is the same on every replay.
        val changedFlags = updateChangedFlags(1)
        SpaceKey_EOdTA04(
            label,
            showLabel,
            isChinese,
            cursorSwipeEnabled,
            swipeUpEnabled,
            keyColor,
            textColor,
            enabled,
            minSize,
            maxSize,
            modifier,
            onSpace,
            onCursorMove,
            onSwipeUp,
            onSwipeDown,
            composer,
            changedFlags
        )
    }
}
