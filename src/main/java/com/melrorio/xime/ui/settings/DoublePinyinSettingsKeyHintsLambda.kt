/*
 * Draws one key's hint cell: a column that holds a row with the key's uppercase letter and an
 * optional small label, and below it a centered block of the list entries, each passed through
 * doublePinyinFinalLabel and placed on its own line. The column and row are emitted directly as
 * layout nodes on the composer. Each node is started, configured by Updater calls, filled with
 * children and closed by hand, so every startReusableNode must stay paired with an endNode in
 * nesting order.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.doublePinyinFinalLabel
import java.util.Locale
import kotlin.jvm.functions.Function2

/**
 * Holds the key character, an optional extra label, and the entries shown under the key; Compose
 * calls invoke with the composer and the change flags.
 */
class DoublePinyinSettingsKeyHintsLambda(
    private val char: Char,
    private val text: String?,
    private val list: List<String>
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        val composer = p1
        val flags = p2
        // The composer decides from these arguments whether to run the body. With flags 2 the
        // first argument is false (2 and 3 == 2), while flags 0, 1 or 3 give true. When the body
        // is skipped, skipToGroupEnd keeps the nodes emitted earlier.
        if (composer.shouldExecute(flags and 3 != 2, flags and 1)) {
            val modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp)
            val alignmentInstance = Alignment.CenterHorizontally
            val columnMeasurePolicy =
                columnMeasurePolicy(
                    Arrangement.Top,
                    alignmentInstance,
                    composer,
                    48,
                )
            // Each node needs its measure policy, the current composition locals, the Long
            // composite key hash folded to an Int, and the materialized modifier. All of these are
            // gathered before the node is created or reused.
            val currentCompositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val compositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(modifier)
            composer.startReusableNode()
            // On first composition a new layout node is created; on recomposition the node already
            // at this position is reused, and the Updater calls reapply only the values that
            // changed.
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(compositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).set(currentCompositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(materializedModifier, ComposeUiNode.SetModifier)
            // The row is started before the column is closed, so it becomes the column's first
            // child.
            val rowModifier = Modifier
            val centerVerticallyAlignment = Alignment.CenterVertically
            val rowMeasurePolicy =
                rowMeasurePolicy(
                    Arrangement.Start,
                    centerVerticallyAlignment,
                    composer,
                    48,
                )
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val compositionLocalMap1 = composer.currentCompositionLocalMap
            val composedRowModifier = composer.materializeModifier(rowModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(compositionLocalMap1, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(composedRowModifier, ComposeUiNode.SetModifier)
            // Locale.ROOT keeps the uppercasing independent of the device locale, so 'i' becomes
            // 'I' even under a Turkish locale.
            Text(
                char.toString().uppercase(Locale.ROOT),
                null,
                0L,
                13.sp,
                FontWeight.SemiBold,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                1,
                0,
                null,
                null,
                composer,
                199680,
                3072,
                122838
            )
            // The two branches use different replace-group keys, so switching between null and
            // non-null text replaces the group instead of misaligning slots. The empty else group
            // keeps the group structure the same in both cases.
            if (text != null) {
                composer.startReplaceGroup(924861876)
                val fontSize = 9.sp
                // The optional label is tinted with the scheme's primary color, while the entry
                // block below uses onSurfaceVariant.
                val primary = composer.consume(LocalColorScheme).primary
                Text(
                    text,
                    Modifier.padding(start = 1.dp),
                    primary,
                    fontSize,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    1,
                    0,
                    null,
                    null,
                    composer,
                    3120,
                    3072,
                    122864
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(925025246)
                composer.endReplaceGroup()
            }
            // Closes the row, so the entry text that follows becomes the column's second child,
            // below the row.
            composer.endNode()
            // The function reference is stored in the slot table on first composition, where
            // Composer.Empty marks an unused slot, and is read back afterwards. This hands the
            // same instance to joinToString on every pass.
            val rememberedValue = composer.rememberedValue()
            val resolvedValue =
                if (rememberedValue == Composer.Empty) {
                    val function =
                        ::doublePinyinFinalLabel
                    composer.updateRememberedValue(function)
                    function
                } else {
                    rememberedValue
                }
            // Entries are joined with newlines: ["a", "b"] gives the label of "a", a line break,
            // then the label of "b". An empty list gives an empty string.
            val initialsLabel =
                list.joinToString(
                    separator = "\n",
                    transform = resolvedValue as (String) -> CharSequence,
                )
            val fontSize = 9.sp
            val lineHeight = 10.sp
            Text(
                initialsLabel,
                null,
                composer.consume(LocalColorScheme).onSurfaceVariant,
                fontSize,
                null,
                null,
                0L,
                null,
                TextAlign.Center,
                lineHeight,
                0,
                false,
                3,
                0,
                null,
                null,
                composer,
                3072,
                3078,
                121330
            )
            // Closes the column opened at the start, balancing the first startReusableNode.
            composer.endNode()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
