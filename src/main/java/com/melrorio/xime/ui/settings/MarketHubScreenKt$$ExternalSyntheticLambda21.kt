/*
 * Holds either a button's content builder or a measure step, chosen by classId in the constructor.
 * With id 0 it emits a TextButton tagged market-installed whose click handler is one of three
 * captured actions, picked by the captured selection. With id 1 it measures one child to a height
 * worked out from the collapsed clipboard panel bound and the space the maximum height leaves. It
 * keeps that height in a shared two-slot IntArray so that later passes with the same width reuse
 * it.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.`ScrollNode$$ExternalSyntheticLambda0`
import androidx.compose.material3.CardKt
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import com.melrorio.xime.ui.keyboard.ClipboardPanelExpansion

class `MarketHubScreenKt$$ExternalSyntheticLambda21` : (Any?, Any?, Any?) -> Any? {
    /**
     * Set only by the constructor used. Value 0 selects the button branch, and any other value
     * selects the measure branch, which the second constructor sets to 1.
     */
    @JvmField val classId: Int
    @JvmField val captured0: Int
    @JvmField val captured1: Any?
    @JvmField val captured2: Any?
    @JvmField val captured3: Any?

    constructor(selection: Int, firstAction: () -> Unit, secondAction: () -> Unit, otherAction: () -> Unit) {
        classId = 0
        captured0 = selection
        captured1 = firstAction
        captured2 = secondAction
        captured3 = otherAction
    }

    constructor(measured: IntArray, density: Density, heightDp: Int, expansion: ClipboardPanelExpansion) {
        classId = 1
        captured1 = measured
        captured2 = density
        captured0 = heightDp
        captured3 = expansion
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        0 -> {
            val firstAction = captured1 as () -> Unit
            val secondAction = captured2 as () -> Unit
            val otherAction = captured3 as () -> Unit
            val composer = p2 as GapComposer
            val changed = p3 as Int
            // The body runs unless the change flags allow skipping, in which case skipToGroupEnd
            // keeps the output emitted before.
            if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                // Selection 0 uses the first action and 1 the second. Any other value, negatives
                // included, uses the third.
                CardKt.TextButton(
                    when (captured0) {
                        0 -> firstAction
                        1 -> secondAction
                        else -> otherAction
                    },
                    Modifier.testTag("market-installed"), false, null, null,
                    null, `ComposableSingletons$SettingsSearchKt`.`_lambda$_1981832897`, composer, 805306416,
                    508
                )
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        else -> {
            val measured = captured1 as IntArray
            val density = captured2 as Density
            val expansion = captured3 as ClipboardPanelExpansion
            val scope = p1 as MeasureScope
            val measurable = p2 as Measurable
            val constraints = p3 as Constraints
            val value = constraints.value
            // The height is recomputed only when the available width changes
            if (measured[0] != Constraints.getMaxWidth_impl(value)) {
                measured[0] = Constraints.getMaxWidth_impl(value)
                // At density 2, a heightDp of 300 is 600 px. With a max height of 500 px the
                // overflow is 100. A collapsed bound of 200 dp gives 400 px, so 300 is cached, and
                // a negative result is stored as 0.
                val overflow = density.roundToPx_0680j_4(captured0.toFloat()) - Constraints.getMaxHeight_impl(value)
                val height = density.roundToPx_0680j_4(expansion.bounds.collapsed) - overflow
                measured[1] = if (height >= 0) height else 0
            }
            val remembered = measured[1]
            var maxHeight = Constraints.getMaxHeight_impl(value)
            // The child never gets more than the current max height. The cached value can be
            // larger because it is only recomputed on a width change.
            if (remembered <= maxHeight) {
                maxHeight = remembered
            }
            // The minimum and maximum height are both set to the same value, so the child is
            // measured to exactly that height.
            val placeable: Placeable = measurable.measure_BRTryo0(
                Constraints.`copy_Zbe2FdA$default`(constraints.value, 0, 0, maxHeight, maxHeight, 3)
            )
            val maxWidth = Constraints.getMaxWidth_impl(value)
            val layoutHeight = Constraints.getMaxHeight_impl(value)
            val placement = `ScrollNode$$ExternalSyntheticLambda0`(placeable, constraints, maxHeight)
            // The layout reports the full incoming maximum width and height whatever the child
            // measured to. The child is placed by the captured placement lambda.
            scope.layout(maxWidth, layoutHeight, emptyMap(), placement)
        }
    }
}
