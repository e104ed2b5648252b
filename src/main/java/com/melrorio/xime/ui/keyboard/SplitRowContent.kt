/*
 * Renders one split-keyboard row inside a BoxWithConstraints scope. It measures the available
 * width, gets a layout plan from SplitKeyboardGeometry, and then places the planned keys as
 * placeholder buttons with a gap spacer in a Row.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.melrorio.xime.settings.CustomKeyboardLayout

/**
 * 分体键盘的单行渲染：整行水平撑满，按键按权重分配宽度，并在第 [index] 个键之前
 * （或行尾）插入 [SplitGapSpacer]。
 *
 * 行几何由 [SplitKeyboardGeometry.homeRowWithRightG] 计算。
 */
internal class SplitRowContent(
    private val index: Int,
    private val rowKeys: List<String>,
    private val startInset: Float,
    private val spacing: Float,
    private val withRightG: Boolean,
    private val spacerSize: Int,
    private val keyColor: Long,
    private val layout: CustomKeyboardLayout?,
    private val tablet: Boolean,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    override fun invoke(
        boxScope: BoxWithConstraintsScope,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // If the caller left the scope's change bits (mask 6) unset, the composer compares
        // boxScope and records 4 for changed or 2 for unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(boxScope)) 4 else 2
        }
        // Masking with 19 tests the unchanged bits together with the force bit 1; only the value
        // 18, meaning nothing changed and no force, lets the composer skip.
        if (composer.shouldExecute((dirty and 19) != 18, dirty and 1)) {
            val i = index
            val rowKeys = this.rowKeys
            // The inset applies only when index is a valid gap position from 0 to rowKeys.size,
            // and it is capped at the box width: an inset of 500 in a 360dp box becomes 360.
            val startInset =
                if (i in 0..rowKeys.size) {
                    minOf(Dp(this.startInset), boxScope.maxWidth).value
                } else {
                    0f
                }
            // An empty row divides by 1, so cellWidth stays finite.
            val totalKeys = if (rowKeys.size < 1) 1 else rowKeys.size
            // Example: maxWidth 360, spacing 8, inset 12 and 10 keys give a cell width of 34.
            val cellWidth = (boxScope.maxWidth - Dp(spacing) - Dp(startInset)).value / totalKeys
            val plan =
                SplitKeyboardGeometry.homeRowWithRightG(
                    keys = rowKeys,
                    gapIndex = i,
                    hasRightG = withRightG,
                    startInset = startInset,
                    spacing = spacing,
                    cellWidth = cellWidth,
                )
            val gapWeight = plan.gap
            Row(
                modifier = Modifier.fillMaxWidth().padding(end = plan.endInset),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                plan.keys.forEachIndexed { keyIdx, key ->
                    if (keyIdx == i) {
                        // The spacer goes before the key at the gap index, so index 0 puts it at
                        // the start of the row.
                        SplitGapSpacer(width = spacerSize, weight = gapWeight)
                    }
                    // A width set in the custom layout for this key overrides the computed
                    // letterKeySpan weight.
                    val customWeight = layout?.widths?.get(key)
                    DummyKeyButton(
                        color = keyColor,
                        modifier =
                            Modifier.weight(
                                weight =
                                    if (customWeight != null) {
                                        customWeight
                                    } else {
                                        letterKeySpan(key, withRightG, tablet)
                                    },
                            ),
                    )
                }
                // An index equal to the planned key count, compared against plan.keys and not
                // rowKeys, puts the gap after the last key.
                if (i == plan.keys.size) {
                    SplitGapSpacer(width = spacerSize, weight = gapWeight)
                }
            }
        } else {
            // Skipping keeps the row content that was composed before.
            composer.skipToGroupEnd()
        }
    }
}
