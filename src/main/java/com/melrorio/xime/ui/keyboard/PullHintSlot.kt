/*
 * Adapts PullHint into a two-argument composable slot that takes a Composer and a changed-flags
 * Int.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.unit.IntOffset

class PullHintSlot(
    private val band: RubberBand,
    private val offset: IntOffset,
    private val label: String,
    private val flags: Int,
    private val classId: Int,
) : (Any?, Any?) -> Unit {
    /**
     * Created once per instance, so every call renders the same band, offset and label.
     */
    private val hint: @Composable () -> Unit = { PullHint(band, offset, label) }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                p2 as Int
                // The incoming Int is only type-checked. The flags passed down come from the
                // stored flags with bit 0 set.
                val updateChangedFlags = updateChangedFlags(flags or 1)
                (hint as (Composer, Int) -> Unit)(composer, updateChangedFlags)
            }
            else -> {
                val composer = p1 as Composer
                p2 as Int
                val updateChangedFlags = updateChangedFlags(flags or 1)
                (hint as (Composer, Int) -> Unit)(composer, updateChangedFlags)
            }
        }
    }
}
