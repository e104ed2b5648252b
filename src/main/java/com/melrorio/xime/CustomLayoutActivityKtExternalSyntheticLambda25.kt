/*
 * Builds a composable content lambda that holds two color longs and three captured objects. Which
 * constructor is used fixes classId. The layout/label/pair constructor gives 0, which emits a
 * centered Box node by hand on the composer and writes a label into it. The label-and-two-callback
 * constructor gives 1, which delegates to the menu bar overlay. The three-callback constructor
 * gives 2, which forwards to the tool panel composable. Captures are stored as Any? and cast back
 * in invoke, so the type in each slot depends on classId.
 */
package com.melrorio.xime

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import coil.util._Bitmaps
import com.melrorio.xime.settings.CustomKeyboardLayout
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.CustomLayoutColorsKt
import com.melrorio.xime.ui.keyboard.MenuBarKt
import com.melrorio.xime.ui.keyboard.ToolPanelKt
import java.util.Locale

class CustomLayoutActivityKtExternalSyntheticLambda25 private constructor(
    // Selects which captured lambda body runs.
    val classId: Int,
    val firstCapture: Any?,
    val secondCapture: Any?,
    val thirdCapture: Any?,
    val firstColor: Long,
    val secondColor: Long
) : Function2<Composer, Int, Unit> {

    /**
     * Stores the three callbacks in slot order and fixes classId to 2.
     */
    constructor(
        firstColor: Long,
        function: () -> Unit,
        function1: () -> Unit,
        function2: () -> Unit,
        secondColor: Long,
        variant: Int
    ) : this(2, function, function1, function2, firstColor, secondColor)

    constructor(
        layout: CustomKeyboardLayout,
        label: String,
        pair: Pair<*, *>,
        firstColor: Long,
        secondColor: Long
    ) : this(0, layout, label, pair, firstColor, secondColor)

    /**
     * Stores function in the first slot and label in the second, which is not parameter order. The
     * classId 1 branch of invoke reads them back in that swapped order.
     */
    constructor(
        label: String,
        firstColor: Long,
        secondColor: Long,
        function: () -> Unit,
        function1: () -> Unit,
        variant: Int
    ) : this(1, function, label, function1, firstColor, secondColor)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> {
                val layout = firstCapture as CustomKeyboardLayout
                val label = secondCapture as String
                val pair = thirdCapture as Pair<*, *>
                val gapComposer = composer as GapComposer
                // With changed = 2, (changed and 3) != 2 is false; with 0 or 3 it is true.
                // shouldExecute combines this with bit 0 to decide between running the body and
                // skipping to the group end.
                if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Center alignment without propagating minimum constraints. A cached policy
                    // may be returned instead of a new one.
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                    val localMap = gapComposer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(gapComposer, Modifier)
                    val nodeFactory = ComposeUiNode.Constructor
                    // Opens a node group that must be closed by the end(true) call below, on the
                    // executing path only.
                    gapComposer.startReusableNode()
                    // On first composition a new UI node is created from the factory; on
                    // recomposition the existing node is reused.
                    if (gapComposer.inserting) {
                        gapComposer.createNode(nodeFactory)
                    } else {
                        gapComposer.useNode()
                    }
                    // Each set_impl writes to the node when inserting or when the value differs
                    // from the one last stored.
                    Updater.set_impl(gapComposer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    // reconcile runs its check on every pass, not only when a value changes.
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, modifier, ComposeUiNode.SetModifier)
                    // The underscore label is replaced by a fixed display string. Any other label
                    // is upper-cased with Locale.ROOT so the result does not depend on device
                    // locale, e.g. "q" becomes "Q". The pair's first element must be a Color, or
                    // the cast throws.
                    val text = CustomLayoutColorsKt.customLayoutLabel_FLEW7EY(
                        layout,
                        if (label == "_") "\u7a7a\u4f4d" else label.uppercase(Locale.ROOT),
                        (pair.first as Color).value.toLong(),
                        firstColor,
                        secondColor
                    )
                    // A single-character label uses 19 and any other length uses 17, e.g. "a"
                    // gives 19, while "shift" or an empty label give 17.
                    val fontSize = _Bitmaps.getSp(if (label.length == 1) 19 else 17)
                    // padding_3ABfNKs with 2.0f applies the same padding on all four sides of the
                    // text.
                    UiTextKt.Text_IbK3jfQ(
                        text, OffsetKt.padding_3ABfNKs(Modifier, 2.0f), 0L, fontSize, null, 0L, 0L,
                        0, false, 1, 0, null, null, null, gapComposer, 48, 3072, 253940
                    )
                    // Closes the node group opened by startReusableNode.
                    gapComposer.end(true)
                } else {
                    // When shouldExecute declines, the output already recorded for this group is
                    // kept as it is.
                    gapComposer.skipToGroupEnd()
                }
            }
            1 -> {
                // Reads label from the second slot and the callbacks from the first and third,
                // matching how the constructor stored them.
                val label = secondCapture as String
                val function = firstCapture as () -> Unit
                val function1 = thirdCapture as () -> Unit
                // The flags come from the constant 1, not from changed, so the incoming changed
                // value is not forwarded to the callee.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                MenuBarKt.RejectedCommitOverlay_eopBjH0(
                    label, firstColor, secondColor, function, function1, composer,
                    updateChangedFlags
                )
            }
            else -> {
                val function = firstCapture as () -> Unit
                val function1 = secondCapture as () -> Unit
                val function2 = thirdCapture as () -> Unit
                val updateChangedFlags = Updater.updateChangedFlags(1)
                // The callbacks are passed in the same slot order the three-callback constructor
                // stored them.
                ToolPanelKt.VoicePillBackspace_euL9pac(
                    firstColor, function, function1, function2, secondColor, composer,
                    updateChangedFlags
                )
            }
        }
    }
}
