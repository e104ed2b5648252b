/*
 * Holds seven composable bodies behind one Function3, picked by arity: two pass a Dp on to impl,
 * one wraps impl in a vertically centred row, one calls impl directly, one wraps impl in a column
 * spaced 16dp, and two build handwriting layouts from a BoxWithConstraintsScope. Each body first
 * reads the flags in p3 to decide whether to run or call skipToGroupEnd. Every layout node here is
 * emitted the same way: startReusableNode, then createNode or useNode, then measure policy,
 * composition locals, key hash and modifier set through Updater, then children, then endNode, so
 * node starts and ends must stay paired and nested in this order.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.keyboard.SideSymbolTarget
import com.melrorio.xime.ui.settings.PluginEntries

/**
 * Composable content lambdas of the caption screen; [arity] selects which one runs.
 */
class CaptionScreenLambda69(val impl: ComposableLambdaImpl, val arity: Int) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * p2 is cast to Composer and p3 to Int for every arity; p1 is read only by the arity 0, 1, 5
     * and else bodies, and arities above 5 all fall to else.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (arity) {
            0 -> {
                val dp = p1 as Dp
                val composer = p2 as Composer
                var flags = p3 as Int
                // A zero under mask 6 means the caller left the Dp's change state open, so the
                // composer is asked: changed ORs in 4, unchanged ORs in 2; for example, flags 0
                // with a new value becomes 4.
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(dp.value)) 4 else 2
                }
                // The body is skipped only when the bits under 0x13 equal 18, that is 16 and 2 set
                // with bit 1 clear; flags 18 skips, while flags 4 gives 4 under the mask and runs.
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    // Only the bits under mask 0xe are kept, and 0x30 is added before they go to
                    // impl as its flags.
                    impl.invoke(dp, composer, flags and 0xe or 0x30)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Same code as arity 0; what it draws depends only on the impl this instance holds.
            1 -> {
                val dp = p1 as Dp
                val composer = p2 as Composer
                var flags = p3 as Int
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(dp.value)) 4 else 2
                }
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    impl.invoke(dp, composer, flags and 0xe or 0x30)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // This body has no parameter of its own to check, so its skip test uses mask 0x11
            // against 16 without a changed call.
            2 -> {
                val composer = p2 as Composer
                val flags = p3 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // Row centred vertically around the content
                    val policy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    // The key hash, composition locals and materialized modifier are read before
                    // startReusableNode and applied to the node below.
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val modifier = composer.materialize(Modifier)
                    composer.startReusableNode()
                    // While inserting, a new ComposeUiNode is created; on recomposition the node
                    // already in this slot is reused instead.
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // All node properties are set before impl emits any children into this row.
                    Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                    impl.invoke(composer, 0)
                    // Closes the row opened by startReusableNode; impl's output must lie between
                    // the two.
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                val composer = p2 as Composer
                val flags = p3 as Int
                // Calls impl directly with no wrapping node when allowed to run.
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    impl.invoke(composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                val composer = p2 as Composer
                val flags = p3 as Int
                if (composer.shouldExecute((flags and 0x11) != 16, flags and 1)) {
                    // Column with 16dp spacing between its children
                    val policy = columnMeasurePolicy(Arrangement.spacedBy(16.dp), Alignment.Start, composer, 6)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val modifier = composer.materialize(Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
                    // impl gets ColumnScopeInstance as its scope argument, with flags 6.
                    impl.invoke(ColumnScopeInstance, composer, 6)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Builds a full-size column with a weighted row, which holds the handwriting pad
            // beside a side key column, and the bottom row underneath it. The change check uses
            // composer.changed on the scope itself, since its maxWidth sets keyWidth.
            5 -> {
                val constraintsScope = p1 as BoxWithConstraintsScope
                val composer = p2 as Composer
                var flags = p3 as Int
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(constraintsScope)) 4 else 2
                }
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    // Side key column takes 17% of the available width
                    val keyWidth = constraintsScope.maxWidth * 0.17f
                    val columnModifier = Modifier.fillMaxSize(1.0f)
                    val policy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val materializedColumn = composer.materialize(columnModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedColumn, ComposeUiNode.SetModifier)

                    // Row holding the handwriting pad and the side key column
                    val rowModifier = with(ColumnScopeInstance) { Modifier.fillMaxWidth(1.0f).weight(1.0f, true) }
                    val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.Top, composer, 0)
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowLocalMap = composer.currentCompositionLocalMap
                    val materializedRow = composer.materialize(rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(rowHashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedRow, ComposeUiNode.SetModifier)
                    // The pad has weight 1 with fill, so it takes the row width left over after
                    // the key column's fixed keyWidth.
                    PluginEntries.HandwritingPad(6, composer,
                            LayoutWeightElement(1.0f, true).fillMaxHeight(1.0f), "\u624b\u5199\u533a")

                    val keyColumnModifier = Modifier.width(keyWidth).fillMaxHeight(1.0f)
                    val keyColumnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val keyColumnHashCode = composer.compositeKeyHashCode.hashCode()
                    val keyColumnLocalMap = composer.currentCompositionLocalMap
                    val materializedKeyColumn = composer.materialize(keyColumnModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(keyColumnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(keyColumnLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(keyColumnHashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedKeyColumn, ComposeUiNode.SetModifier)
                    // The delete key and the three keys from the loop below each get weight 1 with
                    // fill, so they share the key column's height by equal weight.
                    PluginEntries.FixedKey(PluginEntries.sketchLabel("delete", composer, 6),
                            with(ColumnScopeInstance) { Modifier.fillMaxWidth(1.0f).weight(1.0f, true) }, false,
                            composer, 0, 4)
                    // The loop runs inside its own replace group, which is closed before any node
                    // ends.
                    composer.startReplaceGroup(867117854)
                    SideSymbolTarget.NUMBER_ROW_DEFAULT
                    // impl is called once for each index 0, 1 and 2, each time with a fresh
                    // weighted modifier and flags 0.
                    for (index in 0 until 3) {
                        impl.invoke(index, with(ColumnScopeInstance) { Modifier.fillMaxWidth(1.0f).weight(1.0f, true) },
                                composer, 0)
                    }
                    composer.endReplaceGroup()
                    // These calls close, in order, the key column and the row; the bottom row is
                    // emitted after them, so it sits in the outer column below the row, and the
                    // last endNode closes that column.
                    composer.endNode()
                    composer.endNode()
                    // The Boolean false here, against true in the else body, is the only argument
                    // that differs between the two calls.
                    PluginEntries.HandwritingBottomRow_ziNgDLE(false, 48.0f, composer, 54)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Handles arity 6 and any higher value. It builds a full-width column holding a
                // 96dp pad, a 28dp key, a 48dp row of six keys plus delete, and then the bottom
                // row.
                val constraintsScope = p1 as BoxWithConstraintsScope
                val composer = p2 as Composer
                var flags = p3 as Int
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(constraintsScope)) 4 else 2
                }
                if (composer.shouldExecute((flags and 0x13) != 18, flags and 1)) {
                    // Delete key takes 17% of the available width
                    val keyWidth = constraintsScope.maxWidth * 0.17f
                    // The column fills only the width, since every child below has a fixed height
                    // rather than a weight.
                    val columnModifier = Modifier.fillMaxWidth(1.0f)
                    val policy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalMap
                    val materializedColumn = composer.materialize(columnModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedColumn, ComposeUiNode.SetModifier)
                    PluginEntries.HandwritingPad(54, composer,
                            Modifier.fillMaxWidth(1.0f).height(96.0f.dp),
                            "\u5168\u5c4f\u624b\u5199\u533a")
                    PluginEntries.FixedKey("\u5019\u9009\u680f",
                            Modifier.fillMaxWidth(1.0f).height(28.0f.dp), true, composer,
                            438, 0)

                    // Row of number keys followed by the delete key
                    val rowModifier = Modifier.fillMaxWidth(1.0f).height(48.0f.dp)
                    val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.Top, composer, 0)
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowLocalMap = composer.currentCompositionLocalMap
                    val materializedRow = composer.materialize(rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(rowHashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedRow, ComposeUiNode.SetModifier)
                    composer.startReplaceGroup(264994930)
                    SideSymbolTarget.NUMBER_ROW_DEFAULT
                    // The six keys have weight 1 and share the width left after the delete key's
                    // keyWidth; with a maxWidth of 400dp, each gets (400 − 68) / 6 ≈ 55.3dp.
                    for (index in 0 until 6) {
                        impl.invoke(index, LayoutWeightElement(1.0f, true).fillMaxHeight(1.0f), composer, 0)
                    }
                    composer.endReplaceGroup()
                    PluginEntries.FixedKey(PluginEntries.sketchLabel("delete", composer, 6),
                            Modifier.width(keyWidth).fillMaxHeight(1.0f), false, composer, 0, 4)
                    // Closes the number row before the bottom row is emitted, so the bottom row
                    // lands in the outer column.
                    composer.endNode()
                    PluginEntries.HandwritingBottomRow_ziNgDLE(true, 48.0f, composer, 54)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Unit is returned for every arity.
        return Unit
    }
}
