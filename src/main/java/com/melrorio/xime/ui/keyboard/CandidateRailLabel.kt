/*
 * Renders the text label of a candidate rail key inside a BoxWithConstraints, styled by whether
 * the key is enabled, selected and narrow. A selected label gets a semantics modifier built from
 * its text. An enabled label sits in a manually emitted box node with a rounded, tinted
 * background. A disabled label is drawn directly with the inactive colour, and both paths end in
 * FittedRailText_sS3c2aQ.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.`UtilsKt$$ExternalSyntheticLambda0`
import coil.util._Bitmaps

class CandidateRailLabel(
    val selected: Boolean,
    val text: String,
    val enabled: Boolean,
    val activeColor: Color,
    val inactiveColor: Color,
    val narrow: Boolean,
    val items: List<*>,
) : Function3<BoxWithConstraintsScopeImpl, Composer, Int, Unit> {
    override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: Composer, changed: Int) {
        var flags = changed
        if ((flags and 6) == 0) {
            flags = flags or if ((composer as GapComposer).changed(scope)) 4 else 2
        }
        val gapComposer = composer as GapComposer
        if (gapComposer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
            var labelModifier: Modifier = Modifier
            // Each branch opens its own replace group with a distinct key, and the single
            // end(false) below closes whichever one was opened. This way a change in selection
            // replaces the group's contents instead of misaligning the slot table.
            if (selected) {
                gapComposer.startReplaceGroup(-600130478)
                val textChanged = gapComposer.changed(text)
                // The semantics block is remembered. It is rebuilt only when text changes or when
                // nothing has been stored yet (Composer.Empty), so recomposing with the same text
                // reuses it.
                var semanticsBlock = gapComposer.rememberedValue()
                if (textChanged || semanticsBlock === Composer.Empty) {
                    semanticsBlock = `UtilsKt$$ExternalSyntheticLambda0`(text, 22)
                    gapComposer.updateRememberedValue(semanticsBlock)
                }
                @Suppress("UNCHECKED_CAST")
                labelModifier = labelModifier.semantics(false, semanticsBlock as SemanticsPropertyReceiver.() -> Unit)
            } else {
                gapComposer.startReplaceGroup(-600128821)
            }
            gapComposer.end(false)
            val maxWidth = scope.maxWidth.value
            // The enabled path applies labelModifier to the surrounding box, while the disabled
            // path passes it to the text itself.
            if (enabled) {
                gapComposer.startReplaceGroup(-1424036318)
                // Clip comes before background, so the 20% alpha fill stays inside the 5 dp
                // rounded corners. Padding comes last, so the text sits 3 dp in horizontally and 1
                // dp vertically inside that fill.
                val boxModifier = labelModifier
                    .clip(RoundedCornerShape(5.dp))
                    .background(activeColor.copy(alpha = 0.2f), RectangleShape)
                    .padding(horizontal = 3.dp, vertical = 1.dp)
                // Top-start aligned box node holding the highlighted label
                val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                val keyHash = gapComposer.compositeKeyHashCode.hashCode()
                val localMap = gapComposer.currentCompositionLocalScope()
                val materializedModifier = gapComposer.materializeModifier(boxModifier)
                val factory = ComposeUiNode.Constructor
                gapComposer.startReusableNode()
                // A new layout node is created only on first insertion. On recomposition the
                // existing node is reused, and the updaters below refresh its measure policy,
                // locals, key hash and modifier.
                if (gapComposer.inserting) {
                    gapComposer.createNode(factory)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(gapComposer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(gapComposer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                Updater.reconcile_impl(gapComposer, ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                Updater.set_impl(gapComposer, materializedModifier, ComposeUiNode.SetModifier)
                // For narrow keys the text width is capped at the box width minus 12 dp, so a 60
                // dp box gives 48 dp. Otherwise no cap is passed. The text is always drawn in
                // activeColor at 13 sp.
                T9KeyboardLayoutKt.FittedRailText_sS3c2aQ(
                    text,
                    activeColor,
                    _Bitmaps.getSp(13),
                    FontWeight.Medium,
                    selected,
                    if (narrow) Dp(maxWidth - 12.0f) else null,
                    null,
                    items,
                    gapComposer,
                    3456,
                    64
                )
                // end(true) closes the box node, and end(false) closes the enabled replace group.
                gapComposer.end(true)
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(-1423563041)
                // A selected disabled label takes its colour from
                // `CameraState$Type$EnumUnboxingLocalUtility`.m applied to inactiveColor with
                // 0.62f. The text size drops from 16 sp to 13 sp only for narrow keys.
                T9KeyboardLayoutKt.FittedRailText_sS3c2aQ(
                    text,
                    if (selected) `CameraState$Type$EnumUnboxingLocalUtility`.m(inactiveColor, inactiveColor, 0.62f) else inactiveColor,
                    if (narrow) _Bitmaps.getSp(13) else _Bitmaps.getSp(16),
                    FontWeight.Normal,
                    selected,
                    if (narrow) Dp(maxWidth - 12.0f) else null,
                    labelModifier,
                    items,
                    gapComposer,
                    3072,
                    0
                )
                gapComposer.end(false)
            }
        } else {
            gapComposer.skipToGroupEnd()
        }
    }
}
