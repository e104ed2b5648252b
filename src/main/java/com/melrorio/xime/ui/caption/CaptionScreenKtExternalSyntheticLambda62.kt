/*
 * Calls one of the caption composables with the controller and back callback, chosen by classId.
 * The two-argument constructor selects 4; the four-argument one takes classId explicitly. Branch 4
 * is the content of the Surface built in lambda 61. It emits a full-size Box with the caption page
 * background by hand and draws CaptionPage inside it. The other branches pass fixed changed flags
 * and ignore changedArg.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode

// Java-like class lambda
class CaptionScreenKtExternalSyntheticLambda62 : Function2<Any?, Any?, Any?> {
    @JvmField val classId: Int
    @JvmField val controller: CaptionController
    @JvmField val onBack: () -> Unit

    constructor(controller: CaptionController, onBack: () -> Unit) {
        classId = 4
        this.controller = controller
        this.onBack = onBack
    }

    /**
     * ignoredFlags is accepted but not stored.
     */
    constructor(controller: CaptionController, onBack: () -> Unit, ignoredFlags: Int, classId: Int) {
        this.classId = classId
        this.controller = controller
        this.onBack = onBack
    }

    override operator fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changedValue = changedArg as Int
        when (classId) {
            0 -> CaptionScreen(controller, onBack, composer, Updater.updateChangedFlags(9))
            1 -> SaveDialog(controller, onBack, composer, Updater.updateChangedFlags(57))
            2 -> HistoryDialog(controller, onBack, composer, Updater.updateChangedFlags(57))
            3 -> SearchDialog(controller, onBack, composer, Updater.updateChangedFlags(57))
            4 -> {
                // Only branch 4 needs a GapComposer, for shouldExecute and node emission; the
                // other branches accept any Composer.
                val gapComposer = composer as GapComposer
                if (gapComposer.shouldExecute(changedValue and 1, (changedValue and 3) != 2)) {
                    val modifier = CaptionFloat.captionPageBackground(SizeKt.fillMaxSize(Modifier, 1.0f), gapComposer)
                    // TopStart alignment without propagating minimum constraints, the same policy
                    // a default Box uses.
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val hashCode = gapComposer.compositeKeyHashCode.hashCode()
                    val localsMap = gapComposer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(gapComposer, modifier)
                    val nodeConstructor = ComposeUiNode.Constructor
                    // Emit the Box layout node by hand
                    gapComposer.startReusableNode()
                    // While inserting, a new layout node is built from the constructor; otherwise
                    // the node already in this slot is reused.
                    if (gapComposer.inserting) {
                        gapComposer.createNode(nodeConstructor)
                    } else {
                        gapComposer.useNode()
                    }
                    // The measure policy, composition locals, key hash and modifier are applied
                    // before the children are composed, so CaptionPage is measured under this Box
                    // policy.
                    Updater.set_impl(gapComposer, policy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(gapComposer, localsMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(gapComposer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater.set_impl(gapComposer, materialized, ComposeUiNode.SetModifier)
                    val fontSizes = CaptionController.FONT_SP
                    CaptionPage(controller, onBack, gapComposer, 8)
                    // Closes the node group opened by startReusableNode; skipping it would leave
                    // the slot table unbalanced.
                    gapComposer.end(true)
                } else {
                    gapComposer.skipToGroupEnd()
                }
            }
            else -> CaptionPage(controller, onBack, composer, Updater.updateChangedFlags(9))
        }
        return Unit
    }
}
