/*
 * Emits one lazy-list item as a full-width column: an optional spacer and a one-unit divider, then
 * a FlexRow of association candidates. The column node is built by hand in a fixed sequence: start
 * a reusable node, create or reuse it, apply the measure policy, locals, key hash and modifier,
 * emit the children, then close with end(true). The divider color is also handed to
 * CandidatePageLambda41, which draws it between candidates inside the row.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.TestTagKt

/** Lazy list item showing the expanded association candidates, with a divider above them when [items] is not empty. */
class CandidatePageLambda40(
    val items: List<*>,
    val dividerColor: Long,
    val state: CandidatePageState,
    val callbacks: CandidatePageCallbacks,
    val rowMaxLines: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val changed = changedArg as Int
        // The mask 0x11 tests bits 0 and 4: changed = 16 gives 16, so shouldRun is false, while
        // changed = 17 gives 17 and 0x11 = 17, so it is true.
        val shouldRun = (changed and 0x11) != 16
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(changed and 1, shouldRun)) {
            val companion = Modifier
            val modifier = SizeKt.fillMaxWidth(companion, 1.0f)
            val policy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment.Start, composer, 0)
            val hashCode = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
            val constructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            // A node is created only while inserting; later recompositions reuse the existing
            // node.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, policy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            val empty = items.isEmpty()
            val color = dividerColor
            if (!empty) {
                // The two branches use distinct group keys, so the composer can tell the divider
                // layout from the no-divider layout when items switches between empty and
                // non-empty. The else group is empty but keeps the group structure balanced.
                composer.startReplaceGroup(1663241977)
                OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 8.0f))
                // The divider is a full-width box of height 1 with a test tag that tests can
                // query.
                BoxKt.Box(TestTagKt.testTag(ImageKt.background_bw27NRU(SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion,
                        1.0f), 1.0f), color, ColorKt.RectangleShape), "expanded-association-divider"), composer, 0)
                composer.end(false)
            } else {
                composer.startReplaceGroup(1663780137)
                composer.end(false)
            }
            // The horizontal and vertical gaps are both 6. rememberComposableLambda keeps one
            // lambda under this key and updates its captures on each recomposition.
            CandidatePageKt.FlexRow_djqs_MU(SizeKt.fillMaxWidth(companion, 1.0f), 6.0f, 6.0f,
                    Thread_jvmKt.rememberComposableLambda(1909718118,
                    CandidatePageLambda41(state, color, callbacks, rowMaxLines), composer), composer, 3510)
            // This closes the node opened by startReusableNode and must pair with it.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
