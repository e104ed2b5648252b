/*
 * Wraps one dummy keyboard row's arguments as a Compose restartable lambda. When the runtime calls
 * it again with a composer, it passes every stored value on to DummyKeyboardRow, so the row can be
 * recomposed without its caller.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class DummyKeyboardRowContent(
    private val keys: List<String>,
    private val withRightG: Boolean,
    private val keyList: List<String>,
    private val width: Long,
    private val color: Long,
    private val modifier: Modifier,
    private val rowIndex: Int,
    private val spacing: Float,
    private val gapIndex: Int,
    private val tablet: Boolean,
    private val inset: Float,
    private val changedFlags: Int,
    private val changedFlagsSecond: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // ORs in bit 1, which Compose treats as the force flag, so the replayed call recomposes;
        // the second flag word is passed on unchanged.
        val updateChangedFlags = updateChangedFlags(changedFlags or 1)
        DummyKeyboardRow(
            keys = keys,
            withRightG = withRightG,
            row = keyList,
            width = width,
            color = color,
            modifier = modifier,
            index = rowIndex,
            spacing = spacing,
            gapIndex = gapIndex,
            tablet = tablet,
            inset = inset,
            composer = composer,
            changed = updateChangedFlags,
            changed1 = changedFlagsSecond,
        )
    }
}
