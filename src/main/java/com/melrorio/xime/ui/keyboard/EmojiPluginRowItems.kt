/*
 * Lays out one row of plugin emoji results for lazy-list index p2 as a full-width Row. Buttons in
 * the row are spaced 6dp apart and aligned to the top. Each item becomes a PluginEmojiButton with
 * weight 1 and a remembered EmojiContentPluginClickAction. Weighted Spacers then pad the row up to
 * $columns slots. The row is a layout node opened with startReusableNode, and it holds two inner
 * replace groups, one for the buttons and one for the spacers. Those groups and the node are
 * closed in reverse order at the end.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.plugin.core.api.PluginResultItem

class EmojiPluginRowItems(
    val `$rows`: List<List<PluginResultItem>>,
    val `$columns`: Int,
    val `$onImageEmojiSelect`: ((String) -> Unit)?,
    val `$clipboardManager`: ClipboardManager,
    val `$context`: Context,
    val `$onEmojiSelect`: (String) -> Unit,
    val `$itemHeight`: Int,
    val `$backgroundColor`: Color,
    val `$textColor`: Color,
) : (LazyItemScopeImpl, Int, Composer, Int) -> Unit {
    override fun invoke(p1: LazyItemScopeImpl, p2: Int, p3: Composer, p4: Int) {
        var `$dirty` = p4
        // p1's slot is bits 1–3 and p2's is bits 4–6; each undecided slot is resolved by asking
        // the composer, giving 4 or 32 for changed and 2 or 16 for same.
        if (p4 and 6 == 0) {
            `$dirty` = (if ((p3 as GapComposer).changed(p1)) 4 else 2) or p4
        }
        if (p4 and 0x30 == 0) {
            `$dirty` = `$dirty` or (if ((p3 as GapComposer).changed(p2)) 32 else 16)
        }
        val composer = p3 as GapComposer
        if (composer.shouldExecute(`$dirty` and 1, `$dirty` and 0x93 != 146)) {
            // p2 must index into $rows, which is the same list the lazy content registered, so the
            // index stays in range.
            val rowItems = `$rows`[p2]
            composer.startReplaceGroup(878059472)
            val modifier = Modifier.fillMaxWidth(1.0f)
            val measurePolicy = rowMeasurePolicy(Arrangement.spacedBy(6.dp), Alignment.Top, composer, 6)
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = composer.materializeModifier(modifier)
            val factory = ComposeUiNode.Constructor
            // The row node has to exist, through createNode on first insertion or useNode
            // afterwards, before its measure policy, locals, key hash and modifier are applied.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(composer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
            composer.startReplaceGroup(390822439)
            for (item in rowItems) {
                // Remembered slots in this loop are matched by position, not by key. When a row's
                // items shift, changedInstance(item) reports the new object and the click action
                // for that position is rebuilt.
                val invalid = composer.changedInstance(item) or composer.changed(`$onImageEmojiSelect`) or
                    composer.changedInstance(`$clipboardManager`) or composer.changedInstance(`$context`) or
                    composer.changed(`$onEmojiSelect`)
                var onClick = composer.rememberedValue()
                if (invalid || onClick == Composer.Empty) {
                    onClick = EmojiContentPluginClickAction(
                        item,
                        `$onImageEmojiSelect`,
                        `$clipboardManager`,
                        `$context`,
                        `$onEmojiSelect`,
                    )
                    composer.updateRememberedValue(onClick)
                }
                // Every button gets weight 1 with fill, so the buttons divide the row width
                // equally after the spacing.
                PluginEmojiButton(
                    item = item,
                    onClick = onClick as () -> Unit,
                    height = `$itemHeight`,
                    backgroundColor = `$backgroundColor`,
                    textColor = `$textColor`,
                    modifier = LayoutWeightElement(1.0f, true),
                    composer = composer,
                    changedFlags = PluginResultItem.`$stable`,
                )
            }
            composer.end(false)
            // fill a short last row so its buttons keep the column width
            composer.startReplaceGroup(390856940)
            // With 4 columns and a last row of 3 items, one Spacer is added and each of the four
            // slots gets a quarter of the width; a row as wide as $columns or wider adds none,
            // because repeat does nothing for zero or negative counts.
            repeat(`$columns` - rowItems.size) {
                Spacer(
                    modifier = LayoutWeightElement(1.0f, true),
                    composer = composer,
                )
            }
            composer.end(false)
            // end(true) closes the Row's layout node, and the final end closes the per-row replace
            // group.
            composer.end(true)
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
