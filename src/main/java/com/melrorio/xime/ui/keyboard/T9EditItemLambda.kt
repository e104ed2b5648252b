/*
 * Composes the edit entry of a lazy list. It scales the row height by 1.1 and remembers a tap
 * action that calls onTap with SideSymbolTarget.T9. It passes both to SideRailEditItem on a
 * full-width row of metrics.rowHeightDp height, tagged for tests.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

class T9EditItemLambda(
    val colorA: Long,
    val colorB: Long,
    val heightDp: Float,
    val onTap: (SideSymbolTarget) -> Unit,
    val metrics: T9CandidateMetrics,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(lazyItemScope: LazyItemScope, composer: Composer, changed: Int) {
        // The body runs unless changed has the bit with value 16 set and bit 1 clear, so a caller
        // passing 0 always runs it.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            val target = SideSymbolTarget.T9
            // For example, a heightDp of 40 gives 44.
            val scaledHeight = heightDp * 1.1f
            val onTapChanged = composer.changed(onTap)
            var onEdit = composer.rememberedValue()
            // onTap is checked before the remembered slot is read, and the action is rebuilt only
            // when onTap changed or nothing is stored; otherwise the same action instance is
            // handed down.
            if (onTapChanged || onEdit == Composer.Empty) {
                val editAction: () -> Unit = { onTap(SideSymbolTarget.T9) }
                onEdit = editAction
                composer.updateRememberedValue(onEdit)
            }
            val modifier = Modifier
                .fillMaxWidth()
                .height(metrics.rowHeightDp.dp)
                .testTag("t9-side-symbols-edit")
            @Suppress("UNCHECKED_CAST")
            SideRailEditItem(
                target,
                colorA,
                colorB,
                scaledHeight,
                onEdit as () -> Unit,
                null,
                modifier,
                composer,
                6
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
