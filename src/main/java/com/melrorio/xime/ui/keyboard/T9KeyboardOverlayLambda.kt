/*
 * Draws the T9 keyboard content inside one layout node, which is a Box or a Column depending on
 * classId. When it runs, it emits that node with its measure policy, composition locals, key hash
 * and modifier. It then builds or reuses two remembered callbacks, a swipe handler and a
 * pressed-key action, and passes them with every captured value to
 * T9KeyboardLayoutKt.T9KeyboardContent_knHBEi0. The remembered slots are read in a fixed order,
 * swipe handler first, so the composer sees the same slot sequence on every run.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.viewmodel.KeyboardUiState

class T9KeyboardOverlayLambda(
    private val onKey: (String) -> Unit,
    private val callbacks: KeyboardCallbacks,
    private val state: KeyboardUiState,
    private val controller: T9InputController,
    private val textColor: Long,
    private val backgroundColor: Long,
    private val accentColor: Long,
    private val surfaceColor: Long,
    private val isCompact: Boolean,
    private val fontSize: Float,
    private val rowHeight: Float,
    private val onCommit: (T9KeySwipes?) -> Unit,
    private val bounds: LiveBounds,
    private val swipeBubble: SwipeBubbleController,
    private val onClose: () -> Unit,
    private val highlightedSyllable: State<String?>,
    private val onSwipe: Function2<*, *, *>,
    private val shiftTargets: ShiftSlideTargets,
    private val swipeTarget: MutableState<*>,
    private val pressedKey: MutableState<*>,
    private val classId: Int,
) : Function2<Composer?, Int, Unit> {
    override operator fun invoke(composer: Composer?, changed: Int) {
        val policy = Composer.Empty
        val gapComposer = composer as GapComposer
        // The first argument is false only when the low two bits of changed equal 2, and the low
        // bit is passed along as well. For example, changed = 2 skips to the group end, while
        // changed = 0 or 3 runs the body.
        if (gapComposer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // Variant 0 hosts the content in a Box, every other variant in a Column.
            val isBoxLayout = classId == 0
            // Both variants take all the space offered and keep KeyboardGridBottomMargin free at
            // the bottom. The Column variant sets width and height separately rather than using
            // fillMaxSize.
            val modifier = if (isBoxLayout) {
                Modifier
                    .fillMaxSize(1.0f)
                    .padding(bottom = KeyboardGridBottomMargin)
            } else {
                Modifier
                    .fillMaxWidth(1.0f)
                    .fillMaxHeight(1.0f)
                    .padding(bottom = KeyboardGridBottomMargin)
            }
            // The Box variant places children at TopStart without propagating min constraints. The
            // Column variant stacks them from the top, aligned to the start.
            val measurePolicy: MeasurePolicy = if (isBoxLayout) {
                BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            } else {
                ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, gapComposer, 0)
            }
            val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
            val localMap = gapComposer.currentCompositionLocalScope()
            val materializedModifier = gapComposer.materializeModifier(modifier)
            val constructor = ComposeUiNode.Constructor
            // Opens a reusable node. A new node is created while inserting, otherwise the existing
            // one is reused, and gapComposer.end(true) below closes it.
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            // Measure policy, composition locals, key hash and modifier are applied to the node in
            // this order, with the deactivated-node check reconciled before the modifier is set.
            Updater<ComposeUiNode>(gapComposer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(gapComposer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(gapComposer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(gapComposer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(gapComposer).set(materializedModifier, ComposeUiNode.SetModifier)

            // The swipe handler is rebuilt when the bounds or swipeBubble instance changes, or
            // when the slot is still empty. The last argument is 0 for the Box variant and 4
            // otherwise.
            val boundsChanged = gapComposer.changedInstance(bounds) or gapComposer.changedInstance(swipeBubble)
            var swipeHandler = gapComposer.rememberedValue()
            if (boundsChanged || swipeHandler === policy) {
                swipeHandler = `T9KeyboardLayoutKt$T9KeyboardSwipeOverlay$3$4$1$1$1$1`(
                    bounds,
                    swipeBubble,
                    swipeTarget,
                    if (isBoxLayout) 0 else 4,
                )
                gapComposer.updateRememberedValue(swipeHandler)
            }
            var pressedKeyAction = gapComposer.rememberedValue()
            // This action is built only when its slot is empty; no input is compared, so it is
            // created once per slot.
            if (pressedKeyAction === policy) {
                pressedKeyAction = `KeyboardViewKt$$ExternalSyntheticLambda7`(pressedKey, if (isBoxLayout) 5 else 6)
                gapComposer.updateRememberedValue(pressedKeyAction)
            }
            // Changed flags for the content call: 0x40 plus the controller's stability bits.
            val contentFlags = 0x40 or (T9InputController.`$stable` shl 9)
            // isBoxLayout is also passed on, so the content knows which container variant hosts
            // it.
            T9KeyboardLayoutKt.T9KeyboardContent_knHBEi0(
                onKey,
                callbacks,
                state,
                controller,
                textColor,
                backgroundColor,
                accentColor,
                surfaceColor,
                isCompact,
                fontSize,
                rowHeight,
                onCommit,
                swipeHandler as Function2<*, *, *>,
                onClose,
                isBoxLayout,
                highlightedSyllable,
                onSwipe,
                pressedKeyAction as Function0<*>,
                shiftTargets,
                gapComposer,
                contentFlags,
            )
            gapComposer.end(true)
        } else {
            // When nothing needs to run, the whole group is skipped and the existing node stays as
            // it is.
            gapComposer.skipToGroupEnd()
        }
    }
}
