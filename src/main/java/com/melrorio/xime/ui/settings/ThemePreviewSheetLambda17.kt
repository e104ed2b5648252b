/*
 * Draws a miniature keyboard for a theme preview, as a lambda that takes a Composer and a changed
 * mask. It builds a nested layout tree by hand. A rounded, themed outer box holds a padded column
 * with the candidate bar on top and a weighted column of four equal-height key rows below it. The
 * third of those rows nests a letters row between shift and backspace. Each node follows the same
 * sequence: start, create or reuse, then set policy, locals, hash and modifier. Nodes must be
 * closed by endNode in the reverse order they were opened. The constructor fields pass straight
 * through to PreviewKey, CandidateBarPreview and keyboardBackground_hYmLsZ8, except that
 * candidateBarScale is capped at 22.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.core.Logger
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.vector.PathParserKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.keyboard.LocalKeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.ShiftKeyIcons
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import coil.util._Bitmaps
import com.melrorio.xime.ui.theme.ExceptionsKt
import kotlin.math.MathKt

/**
 * Letter keys and the comma, space and full stop keys take keyTextColor on keyBackgroundColor.
 * Shift, backspace, "!@#", "123" and language take the specialKey pair. The confirm key pairs
 * confirmKeyTextColor with specialKeyBackgroundColor. Only the background helper reads scheme,
 * enabled and backgroundColor.
 */
class ThemePreviewSheetLambda17(
    val modifier: Modifier,
    val scheme: KeyboardColorScheme,
    val enabled: Boolean,
    val backgroundColor: Long,
    val candidateBarColor: Long,
    val candidateTextColor: Long,
    val candidateHighlightColor: Long,
    val candidateBarScale: Int,
    val keyTextColor: Long,
    val keyBackgroundColor: Long,
    val specialKeyTextColor: Long,
    val specialKeyBackgroundColor: Long,
    val confirmKeyTextColor: Long,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        val topStart = Alignment.TopStart
        val top = Alignment.Top
        // Node creation below uses GapComposer members, so this cast throws ClassCastException for
        // any other Composer implementation.
        val gapComposer = composer as GapComposer
        // When the low two bits of changed equal 2 and the composer permits skipping, the whole
        // body is bypassed and the else branch skips to the group end. Otherwise every node is
        // emitted again.
        if (gapComposer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // Clip is placed before the background in the modifier chain, so whatever
            // keyboardBackground_hYmLsZ8 draws is confined to the 12dp rounded corners.
            val shape = RoundedCornerShape(12.0.dp)
            val clippedModifier = ClipKt.clip(modifier, shape)
            val keyboardBackground = scheme.keyboardBackground
            // Reading the preference through consume ties this composition to
            // LocalKeyboardInputPreferences, so a change to frostedGlass recomposes the preview.
            val frostedGlass = gapComposer.consume(LocalKeyboardInputPreferences).frostedGlass
            val backgroundModifier = ExceptionsKt.keyboardBackground_hYmLsZ8(
                clippedModifier,
                keyboardBackground,
                enabled,
                backgroundColor,
                frostedGlass,
                null,
                gapComposer,
                0,
                48,
            )

            // Outer box holding the whole preview
            val outerBoxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(topStart, false)
            // The key hash and local scope are read before startReusableNode, so they describe
            // this position in the composition and are then stored on the node below.
            val outerBoxHash = gapComposer.compositeKeyHashCode.hashCode()
            val outerBoxLocals = gapComposer.currentCompositionLocalScope()
            val outerBoxModifier = ZIndexModifierKt.materializeModifier(gapComposer, backgroundModifier)
            gapComposer.startReusableNode()
            // On first composition a fresh layout node is created from ComposeUiNode.Constructor.
            // On recomposition the node already in the slot table is reused instead.
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            // Updater setters apply a value only while inserting or when it differs from the
            // stored one, so recomposing with the same policy, locals or hash does no work.
            Updater.set_impl(gapComposer, outerBoxPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, outerBoxLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, outerBoxHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            // The modifier is set after the policy, locals and hash; every node in this lambda
            // keeps that same order.
            Updater.set_impl(gapComposer, outerBoxModifier, ComposeUiNode.SetModifier)

            // Column: candidate bar above the keyboard rows
            val columnModifier = Modifier.fillMaxSize(1.0f).padding(
                start = 4.0.dp,
                top = 0.0.dp,
                end = 4.0.dp,
                bottom = 8.0.dp,
            )
            // Column children stack from the top in call order, so the candidate bar emitted first
            // sits above the key rows. The column is inset 4dp left and right and 8dp at the
            // bottom, with 0dp at the top: in a 300dp-tall box its content gets 292dp of height.
            val columnPolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.Top,
                Alignment.Start,
                gapComposer,
                0,
            )
            val columnHash = gapComposer.compositeKeyHashCode.hashCode()
            val columnLocals = gapComposer.currentCompositionLocalScope()
            val columnMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, columnModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, columnHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, columnMaterialized, ComposeUiNode.SetModifier)
            // coerceAtMost caps the scale: 30 becomes 22, while 16 stays 16. This call is the
            // first child of the column.
            CandidateBarPreview(
                candidateBarColor, candidateTextColor, candidateHighlightColor, candidateBarScale.coerceAtMost(22),
                gapComposer, 0,
            )

            // Column holding the key rows, taking the remaining height
            val columnScope = ColumnScopeInstance
            val rowsColumnModifier = with(columnScope) {
                // Weight 1 with fill true makes the rows column take exactly all the height left
                // after the candidate bar. For example, 292dp minus a 40dp bar leaves 252dp for
                // the keys.
                Modifier.fillMaxWidth(1.0f).weight(1.0f, true)
            }
            // This inner column also stacks its children from the top; its four children are the
            // two boxes and the two rows below.
            val rowsColumnPolicy = ColumnKt.columnMeasurePolicy(
                Arrangement.Top,
                Alignment.Start,
                gapComposer,
                0,
            )
            val rowsColumnHash = gapComposer.compositeKeyHashCode.hashCode()
            val rowsColumnLocals = gapComposer.currentCompositionLocalScope()
            val rowsColumnMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, rowsColumnModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, rowsColumnPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, rowsColumnLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, rowsColumnHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, rowsColumnMaterialized, ComposeUiNode.SetModifier)

            // First letter row
            val firstBoxModifier = with(columnScope) {
                // Each of the four children of the rows column gets weight 1 with fill, so they
                // split its height equally: 252dp gives 63dp per row.
                Modifier.weight(1.0f, true)
            }
            // Box with TopStart alignment and propagateMinConstraints false only hosts the row;
            // the row inside fills it.
            val firstBoxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(topStart, false)
            val firstBoxHash = gapComposer.compositeKeyHashCode.hashCode()
            val firstBoxLocals = gapComposer.currentCompositionLocalScope()
            val firstBoxMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, firstBoxModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, firstBoxPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, firstBoxLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, firstBoxHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, firstBoxMaterialized, ComposeUiNode.SetModifier)
            val firstRowModifier = Modifier.fillMaxSize(1.0f)
            // spacedBy puts 4dp between neighbouring keys and none at the ends, so ten keys would
            // use nine gaps, or 36dp. Keys align to the row top.
            val firstRowPolicy = RowKt.rowMeasurePolicy(
                Arrangement.spacedBy(
                    4.0.dp,
                    Alignment.Start,
                ),
                top,
                gapComposer,
                6,
            )
            val firstRowHash = gapComposer.compositeKeyHashCode.hashCode()
            val firstRowLocals = gapComposer.currentCompositionLocalScope()
            val firstRowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, firstRowModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, firstRowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, firstRowLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, firstRowHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, firstRowMaterialized, ComposeUiNode.SetModifier)
            // The replace group wraps the loop, so the variable number of key calls lives in its
            // own group. Each loop has a distinct key constant.
            gapComposer.startReplaceGroup(-2017186796)
            // Every element of QWERTY_ROW0 is cast to String; a non-String element throws
            // ClassCastException. Each letter key gets 0.5dp horizontal and 2dp vertical padding.
            for (label in QWERTY_ROW0) {
                PreviewKey(
                    label as String,
                    keyTextColor,
                    keyBackgroundColor,
                    1.0f,
                    null,
                    0L,
                    Modifier.padding(
                        horizontal = 0.5.dp,
                        vertical = 2.0.dp,
                    ),
                    gapComposer,
                    12607494,
                    48,
                )
            }
            gapComposer.endReplaceGroup()
            // The two endNode calls close the row and then its box, mirroring the order in which
            // they were started.
            gapComposer.endNode()
            gapComposer.endNode()

            // Second letter row, indented on both sides
            val secondBoxModifier = with(columnScope) {
                Modifier.weight(1.0f, true)
            }
            val secondBoxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(topStart, false)
            val secondBoxHash = gapComposer.compositeKeyHashCode.hashCode()
            val secondBoxLocals = gapComposer.currentCompositionLocalScope()
            val secondBoxMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, secondBoxModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, secondBoxPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, secondBoxLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, secondBoxHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, secondBoxMaterialized, ComposeUiNode.SetModifier)
            // The second row is inset 12dp on each side. In a 320dp-wide box its keys share 296dp,
            // so this row sits narrower than the first.
            val secondRowModifier = Modifier.fillMaxSize(1.0f).padding(
                horizontal = 12.0.dp,
                vertical = 0.0.dp,
            )
            val secondRowPolicy = RowKt.rowMeasurePolicy(
                Arrangement.spacedBy(
                    4.0.dp,
                    Alignment.Start,
                ),
                top,
                gapComposer,
                6,
            )
            val secondRowHash = gapComposer.compositeKeyHashCode.hashCode()
            val secondRowLocals = gapComposer.currentCompositionLocalScope()
            val secondRowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, secondRowModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, secondRowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, secondRowLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, secondRowHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, secondRowMaterialized, ComposeUiNode.SetModifier)
            // This group uses a different key constant from the first loop so the two loops stay
            // separate groups.
            gapComposer.startReplaceGroup(-697289539)
            // The same String cast applies to QWERTY_ROW1 elements.
            for (label in QWERTY_ROW1) {
                PreviewKey(
                    label as String,
                    keyTextColor,
                    keyBackgroundColor,
                    1.0f,
                    null,
                    0L,
                    Modifier.padding(
                        horizontal = 0.5.dp,
                        vertical = 2.0.dp,
                    ),
                    gapComposer,
                    12607494,
                    48,
                )
            }
            gapComposer.endReplaceGroup()
            gapComposer.endNode()
            gapComposer.endNode()

            // Third row: shift, letters, backspace
            val thirdRowModifier = with(columnScope) {
                // Unlike the first two rows, the third row is a direct weighted child of the rows
                // column, with no box around it. fillMaxWidth and fillMaxHeight make it fill its
                // whole share.
                Modifier.weight(1.0f, true)
            }.fillMaxWidth(1.0f).fillMaxHeight(1.0f)
            val thirdRowPolicy = RowKt.rowMeasurePolicy(
                Arrangement.spacedBy(
                    4.0.dp,
                    Alignment.Start,
                ),
                top,
                gapComposer,
                6,
            )
            val thirdRowHash = gapComposer.compositeKeyHashCode.hashCode()
            val thirdRowLocals = gapComposer.currentCompositionLocalScope()
            val thirdRowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, thirdRowModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, thirdRowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, thirdRowLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, thirdRowHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, thirdRowMaterialized, ComposeUiNode.SetModifier)
            // rememberVectorPainter keeps the painter for ShiftKeyIcons.Off across recompositions,
            // so the preview always shows shift in its Off icon.
            val shiftPainter = PathParserKt.rememberVectorPainter(ShiftKeyIcons.Off, gapComposer)
            val shiftModifier = Modifier.padding(
                horizontal = 0.5.dp,
                vertical = 2.0.dp,
            )
            // Shift passes an empty label plus the painter, and 1.4f where letter keys pass 1.0f.
            PreviewKey(
                "",
                specialKeyTextColor,
                specialKeyBackgroundColor,
                1.4f,
                shiftPainter,
                0L,
                shiftModifier,
                gapComposer,
                12869686,
                32,
            )
            val letterWeight = 7.0f
            // The check always holds for 7.0. coerceAtMost(Float.MAX_VALUE) also leaves 7.0
            // unchanged, so the letters row gets weight 7 with fill in the third row.
            require(letterWeight > 0.0f) { "invalid weight; must be greater than zero" }
            val lettersModifier = LayoutWeightElement(
                letterWeight.coerceAtMost(
                    Float.MAX_VALUE
                ),
                true,
            ).fillMaxHeight(1.0f)
            // The letters row has its own 4dp spacing, separate from the 4dp gaps between shift,
            // letters and backspace in the enclosing row.
            val lettersPolicy = RowKt.rowMeasurePolicy(
                Arrangement.spacedBy(
                    4.0.dp,
                    Alignment.Start,
                ),
                top,
                gapComposer,
                6,
            )
            val lettersHash = gapComposer.compositeKeyHashCode.hashCode()
            val lettersLocals = gapComposer.currentCompositionLocalScope()
            val lettersMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, lettersModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, lettersPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, lettersLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, lettersHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, lettersMaterialized, ComposeUiNode.SetModifier)
            gapComposer.startReplaceGroup(-26620810)
            // The loop walks QWERTY_ROW2 with an explicit iterator but otherwise matches the
            // earlier loops, including the String cast.
            val iterator = QWERTY_ROW2.iterator()
            while (iterator.hasNext()) {
                PreviewKey(
                    iterator.next() as String,
                    keyTextColor,
                    keyBackgroundColor,
                    1.0f,
                    null,
                    0L,
                    Modifier.padding(
                        horizontal = 0.5.dp,
                        vertical = 2.0.dp,
                    ),
                    gapComposer,
                    12607494,
                    48,
                )
            }
            gapComposer.endReplaceGroup()
            // This endNode closes only the letters row, so the backspace key that follows becomes
            // a child of the third row, to the right of the letters.
            gapComposer.endNode()
            // Backspace mirrors shift: empty label, special colors, 1.4f, with its icon painted
            // from the vector returned by Logger.getBackspace().
            PreviewKey(
                "",
                specialKeyTextColor,
                specialKeyBackgroundColor,
                1.4f,
                PathParserKt.rememberVectorPainter(Logger.getBackspace(), gapComposer),
                0L,
                Modifier.padding(
                    horizontal = 0.5.dp,
                    vertical = 2.0.dp,
                ),
                gapComposer,
                12869686,
                32,
            )
            // Closes the third row. The rows column, padded column and outer box stay open for the
            // bottom row.
            gapComposer.endNode()

            // Bottom row: symbols, numbers, punctuation, space, language and confirm
            val bottomRowModifier = with(columnScope) {
                // The bottom row takes the fourth equal share of the rows column height.
                Modifier.fillMaxWidth(1.0f).weight(1.0f, true)
            }
            val bottomRowPolicy = RowKt.rowMeasurePolicy(
                Arrangement.spacedBy(
                    4.0.dp,
                    Alignment.Start,
                ),
                top,
                gapComposer,
                6,
            )
            val bottomRowHash = gapComposer.compositeKeyHashCode.hashCode()
            val bottomRowLocals = gapComposer.currentCompositionLocalScope()
            val bottomRowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, bottomRowModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) gapComposer.createNode(ComposeUiNode.Constructor) else gapComposer.useNode()
            Updater.set_impl(gapComposer, bottomRowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(gapComposer, bottomRowLocals, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(gapComposer, bottomRowHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(
                gapComposer,
                ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            )
            Updater.set_impl(gapComposer, bottomRowMaterialized, ComposeUiNode.SetModifier)
            // One padding modifier value is shared by all seven bottom keys.
            val keyModifier = Modifier.padding(
                horizontal = 0.5.dp,
                vertical = 2.0.dp,
            )
            // The symbol and number keys both use the special colors and pass 1.2f.
            PreviewKey(
                "!@#",
                specialKeyTextColor,
                specialKeyBackgroundColor,
                1.2f,
                null,
                0L,
                keyModifier,
                gapComposer,
                12582966,
                48,
            )
            PreviewKey(
                "123",
                specialKeyTextColor,
                specialKeyBackgroundColor,
                1.2f,
                null,
                0L,
                keyModifier,
                gapComposer,
                12582966,
                48,
            )
            // The full-width comma uses the regular key colors, like the letter keys.
            PreviewKey(
                "，",
                keyTextColor,
                keyBackgroundColor,
                1.0f,
                null,
                0L,
                keyModifier,
                gapComposer,
                12582966,
                48,
            )
            // The space key passes 2.9f, the largest float in the row. It is also the only key
            // that passes a nonzero sixth argument, _Bitmaps.getSp(9); all other calls pass 0L.
            PreviewKey(
                "空格",
                keyTextColor,
                keyBackgroundColor,
                2.9f,
                null,
                _Bitmaps.getSp(9),
                keyModifier,
                gapComposer,
                14155830,
                16,
            )
            PreviewKey(
                "。",
                keyTextColor,
                keyBackgroundColor,
                1.0f,
                null,
                0L,
                keyModifier,
                gapComposer,
                12582966,
                48,
            )
            // The language key has no text and is drawn from the vector returned by
            // MathKt.getLanguage().
            PreviewKey(
                "",
                specialKeyTextColor,
                specialKeyBackgroundColor,
                1.0f,
                PathParserKt.rememberVectorPainter(MathKt.getLanguage(), gapComposer),
                0L,
                keyModifier,
                gapComposer,
                12845110,
                32,
            )
            // The confirm key is the only key that uses confirmKeyTextColor. It sits on the
            // special key background and passes 1.7f.
            PreviewKey(
                "确定",
                confirmKeyTextColor,
                specialKeyBackgroundColor,
                1.7f,
                null,
                0L,
                keyModifier,
                gapComposer,
                12582966,
                48,
            )
            // These four calls close the bottom row, the rows column, the padded column and the
            // outer box, in that order. Removing one would leave the composer's node stack
            // unbalanced.
            gapComposer.endNode()
            gapComposer.endNode()
            gapComposer.endNode()
            gapComposer.endNode()
        } else {
            // On a skip, the nodes emitted by the last run stay as they are.
            gapComposer.skipToGroupEnd()
        }
    }
}
