/*
 * Emits a column of rows, each produced by calling rowContent with its index, sized from the
 * constraints of a BoxWithConstraints scope. With fillHeight and at most four regular rows, all
 * rows share one full-size column. Otherwise the regular rows scroll inside an inner column at a
 * fixed height, and the extra row follows outside the scroll area. Either way the extra row gets
 * index rowCount, after 0 until rowCount. The composer is cast to GapComposer, so any other
 * Composer fails.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.input.key.`Key$$ExternalSyntheticOutline0`
import androidx.compose.ui.node.`ComposeUiNode$Companion`

import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`

import kotlin.Unit
import kotlin.jvm.functions.Function3

/**
 * hasExtraRow adds one row after the rowCount regular ones; rowContent is invoked as (row index,
 * Modifier, composer, 0).
 */
class SideSymbolEditorLambda39(
    val rowCount: Int,
    val hasExtraRow: Boolean,
    val fillHeight: Boolean,
    val rowContent: ComposableLambdaImpl,
) : Function3<BoxWithConstraintsScopeImpl, Composer, Int, Unit> {
    override fun invoke(
        scope: BoxWithConstraintsScopeImpl,
        composer: Composer,
        changed: Int
    ) {
        val start = `Alignment$Companion`.Start
        val top = OffsetKt.Top
        val gapComposer = composer as GapComposer
        var flags = changed
        // When bits 1 and 2 are both clear, the caller did not report on scope, so the composer
        // compares it itself and records 4 for changed or 2 for unchanged.
        if ((flags and 6) == 0) {
            flags = flags or (if (gapComposer.changed(scope)) 4 else 2)
        }
        // shouldRun is false only when the masked bits are exactly 18, e.g. flags 18 (scope
        // unchanged, bit 16 set, bit 0 clear); flags 2 or 4 mask to 2 or 4 and give true.
        val shouldRun = (flags and 0x13) != 18
        if (gapComposer.shouldExecute(flags and 1, shouldRun)) {
            val extraRows = if (hasExtraRow) 1 else 0
            val totalRows = rowCount + extraRows
            val modifierCompanion = `Modifier$Companion`.`$$INSTANCE`
            // fillHeight with 5 or more regular rows falls through to the scrolling layout instead
            // of equal shares.
            if (fillHeight && rowCount <= 4) {
                // Few rows: every row takes an equal share of the height
                gapComposer.startReplaceGroup(1724676748)
                val columnModifier = SizeKt.fillMaxSize(modifierCompanion, 1.0f)
                val measurePolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
                val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                val localMap = gapComposer.currentCompositionLocalScope()
                val materialized = ZIndexModifierKt.materializeModifier(gapComposer, columnModifier)
                val nodeConstructor = `ComposeUiNode$Companion`.Constructor
                gapComposer.startReusableNode()
                // A new layout node is built only while inserting; on recomposition the node
                // already at this position is reused and the setters update it.
                if (gapComposer.inserting) {
                    gapComposer.createNode(nodeConstructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, measurePolicy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                Updater.set_impl(gapComposer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                Updater.set_impl(gapComposer, keyHash, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                Updater.reconcile_impl(gapComposer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(gapComposer, materialized, `ComposeUiNode$Companion`.SetModifier)
                gapComposer.startReplaceGroup(112951460)
                // Example: rowCount 3 with hasExtraRow gives totalRows 4, so indices 0 to 3 are
                // emitted and 3 is the extra row.
                for (row in 0 until totalRows) {
                    rowContent.invoke(
                        row,
                        `InputPlan$$ExternalSyntheticOutline0`.m(1.0f, SizeKt.fillMaxWidth(modifierCompanion, 1.0f), true),
                        gapComposer,
                        0
                    )
                }
                `Key$$ExternalSyntheticOutline0`.m(gapComposer, false, true, false)
            } else {
                // Scrollable rows of fixed height, with the extra row pinned below
                gapComposer.startReplaceGroup(1925504287)
                // The divisor counts four regular rows plus the extra row, whatever rowCount is:
                // maxHeight 250.dp with an extra row gives 50.dp, and without one gives 62.5.dp.
                val rowHeight = scope.getMaxHeight_D9Ej5fM() / (extraRows + 4)
                val outerModifier = SizeKt.fillMaxSize(modifierCompanion, 1.0f)
                val outerPolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
                val outerKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                val outerLocals = gapComposer.currentCompositionLocalScope()
                val outerMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, outerModifier)
                val nodeConstructor = `ComposeUiNode$Companion`.Constructor
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(nodeConstructor)
                } else {
                    gapComposer.useNode()
                }
                val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                Updater.set_impl(gapComposer, outerPolicy, setMeasurePolicy)
                val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                Updater.set_impl(gapComposer, outerLocals, setLocals)
                val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                Updater.set_impl(gapComposer, outerKeyHash, setKeyHash)
                val deactivatedAssertion = `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion
                Updater.reconcile_impl(gapComposer, deactivatedAssertion)
                val setModifier = `ComposeUiNode$Companion`.SetModifier
                Updater.set_impl(gapComposer, outerMaterialized, setModifier)
                // rememberScrollState keeps the scroll position across recompositions as long as
                // this call stays at the same place in the composition.
                val scrollModifier = ImageKt.`verticalScroll$default`(
                    `InputPlan$$ExternalSyntheticOutline0`.m(1.0f, SizeKt.fillMaxWidth(modifierCompanion, 1.0f), true),
                    ImageKt.rememberScrollState(gapComposer),
                    14
                )
                val innerPolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
                val innerKeyHash = gapComposer.compositeKeyHashCode.hashCode()
                val innerLocals = gapComposer.currentCompositionLocalScope()
                val innerMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, scrollModifier)
                // A second node nests inside the outer column and holds only the scrolling rows.
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(nodeConstructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, innerPolicy, setMeasurePolicy)
                Updater.set_impl(gapComposer, innerLocals, setLocals)
                `CameraState$Type$EnumUnboxingLocalUtility`.m(
                    innerKeyHash,
                    gapComposer,
                    setKeyHash,
                    gapComposer,
                    deactivatedAssertion
                )
                Updater.set_impl(gapComposer, innerMaterialized, setModifier)
                gapComposer.startReplaceGroup(-198959796)
                for (row in 0 until rowCount) {
                    rowContent.invoke(
                        row,
                        SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(modifierCompanion, 1.0f), rowHeight),
                        gapComposer,
                        0
                    )
                }
                // end(false) closes the loop group and end(true) the inner scrolling node, leaving
                // the outer column open for the extra row.
                gapComposer.end(false)
                gapComposer.end(true)
                // Each branch opens a group under its own key, so the composer tells the two
                // shapes apart, and the end(false) below closes whichever was opened.
                if (extraRows != 0) {
                    gapComposer.startReplaceGroup(-675893517)
                    rowContent.invoke(
                        rowCount,
                        SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(modifierCompanion, 1.0f), rowHeight),
                        gapComposer,
                        0
                    )
                } else {
                    gapComposer.startReplaceGroup(522189349)
                }
                gapComposer.end(false)
                // These close the outer column node and then the group opened at the start of this
                // branch.
                gapComposer.end(true)
                gapComposer.end(false)
            }
        } else {
            // When execution is declined, the previously composed content stays by jumping to the
            // end of the group.
            gapComposer.skipToGroupEnd()
        }
    }
}
