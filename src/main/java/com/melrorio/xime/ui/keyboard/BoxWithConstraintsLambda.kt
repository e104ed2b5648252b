/*
 * Draws one key label inside a BoxWithConstraints scope. It chooses the display text and can add a
 * remembered content-description semantics modifier. It then calls FittedRailText, either inside a
 * newly emitted rounded, tinted Box node when highlighted, or directly with a plain or muted color
 * otherwise. Per-pass state lives in the composer's slot table, so group starts, remembered-value
 * reads and node emission must keep the same order on every composition.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class BoxWithConstraintsLambda(
    val isPunctuation: Boolean,
    val label: String,
    val isSemantic: Boolean,
    val isHighlighted: Boolean,
    val colorA: Color,
    val colorB: Color,
    val colorC: Long,
    val isStacked: Boolean,
    val items: List<*>,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    override operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
        // When the caller left the scope's change bits (values 2 and 4) unset, the composer
        // compares the scope with the last pass and adds 4 if it differs, or 2 if it does not.
        var dirty = changed
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(boxWithConstraintsScope)) 4 else 2
        }
        // For example, changed 0 with an unchanged scope gives dirty 2, and 2 and 0x13 is 2, not
        // 18, so shouldExecute is told the parameters changed; when it returns false,
        // skipToGroupEnd keeps the prior output.
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            val text: String
            // A punctuation key shows its label unchanged, while other keys take their text from
            // punctuationKeyLabel; each branch sits in its own keyed group so their slot contents
            // stay apart when isPunctuation flips.
            if (isPunctuation) {
                composer.startReplaceGroup(-1322993577)
                composer.endReplaceGroup()
                text = label
            } else {
                composer.startReplaceGroup(-1322993236)
                text = punctuationKeyLabel(label, composer)
                composer.endReplaceGroup()
            }
            // For example, a 60.dp maximum width leaves 48.dp; it is passed on only when isStacked
            // is true, and null is passed otherwise.
            val innerWidth = boxWithConstraintsScope.maxWidth - 12.dp
            var modifier: Modifier = Modifier
            // Each branch opens a group under its own key, and the single endReplaceGroup after
            // the if/else closes whichever one was opened.
            if (isSemantic) {
                composer.startReplaceGroup(-1322987422)
                // The label check runs before the slot read to keep slot order fixed; the
                // description lambda is rebuilt only when the label changed or nothing is stored,
                // so the semantics modifier otherwise gets the same instance.
                val labelChanged = composer.changed(label)
                var properties = composer.rememberedValue()
                if (labelChanged || properties == Composer.Empty) {
                    val describe: SemanticsPropertyReceiver.() -> Unit = { contentDescription = label }
                    properties = describe
                    composer.updateRememberedValue(properties)
                }
                @Suppress("UNCHECKED_CAST")
                modifier = modifier.semantics(
                    mergeDescendants = false,
                    properties = properties as SemanticsPropertyReceiver.() -> Unit
                )
            } else {
                composer.startReplaceGroup(-1322985765)
            }
            composer.endReplaceGroup()
            // Here the modifier, with any semantics, goes on the wrapping Box and FittedRailText
            // gets null, whereas the plain branch passes the modifier to FittedRailText itself.
            if (isHighlighted) {
                composer.startReplaceGroup(1937160654)
                // Clipping before the background keeps the 20% alpha tint of colorA inside the
                // 5.dp rounded corners.
                val boxModifier = modifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(colorA.copy(alpha = 0.2f), RectangleShape)
                    .padding(3.dp, 1.dp)
                // Inline Box emission: a layout node holding the highlighted label
                val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalMap
                val materialized = materializeModifier(composer, boxModifier)
                composer.startReusableNode()
                // A new node is created on first insertion and reused afterwards; the setters then
                // apply the measure policy, locals, key hash and modifier before FittedRailText
                // emits the children that endNode closes.
                if (composer.inserting) {
                    composer.createNode(ComposeUiNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                Updater<ComposeUiNode>(composer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                FittedRailText(
                    text,
                    colorA,
                    colorC,
                    FontWeight.Medium,
                    isSemantic,
                    if (isStacked) innerWidth else null,
                    null,
                    items,
                    composer,
                    3072,
                    64
                )
                composer.endNode()
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(1937605504)
                // When isSemantic is true, colorB's alpha is scaled by 0.62, so an opaque colorB
                // draws at 0.62 alpha.
                FittedRailText(
                    text,
                    if (isSemantic) colorB.copy(alpha = colorB.alpha * 0.62f) else colorB,
                    colorC,
                    FontWeight.Normal,
                    isSemantic,
                    if (isStacked) innerWidth else null,
                    modifier,
                    items,
                    composer,
                    3072,
                    0
                )
                composer.endReplaceGroup()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
