/*
 * Builds the candidate preview by hand in the composer. An outer column holds an input area with a
 * field stub, an optional composing line with a cursor, a gap of 3 and a candidate strip; the
 * strip stacks a dimmed pinyin line above a row whose first candidate sits in a highlighted chip.
 * Each layout node is started, then created or reused, given its policy, locals, key hash and
 * modifier, filled, and ended in nesting order. showComposing is the only choice, and each of its
 * branches is wrapped in a replace group with its own key.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import coil.util._Bitmaps
import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`
import com.melrorio.xime.ui.i18n.UiTextKt

/**
 * Content of the candidate preview: an input field with an optional composing line and cursor,
 * followed by the pinyin line and the first candidate.
 */
class SettingsComponentsLambda9(
    @JvmField val textColor: Long,
    @JvmField val accentColor: Long,
    @JvmField val highlightColor: Long,
    @JvmField val showComposing: Boolean
) : Function2<Any?, Any?, Any?> {

    /**
     * changedArg is cast to Int; when shouldExecute turns this pass down, skipToGroupEnd keeps the
     * previous output and no node is touched.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changed = changedArg as Int
        val rowStart = Arrangement.Start
        val centerVertically = Alignment.Companion.CenterVertically
        // A value of 2 in the low two bits means unchanged; any other value counts as a change.
        val parametersChanged = (changed and 3) != 2
        val forceFlag = changed and 1
        val gapComposer = composer as GapComposer
        if (gapComposer.shouldExecute(forceFlag, parametersChanged)) {
            val companion = Modifier
            // The outer column fills the available space inside a padding of 8 and has no
            // background of its own.
            val outer = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxSize(companion, 1.0f), 8.0f)
            val top = OffsetKt.Top
            val start = Alignment.Companion.Start
            val outerPolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
            val outerHash = gapComposer.compositeKeyHashCode.hashCode()
            val outerLocals = gapComposer.currentCompositionLocalScope()
            val outerModifier = ZIndexModifierKt.materializeModifier(gapComposer, outer)
            val constructor = ComposeUiNode.Companion.Constructor
            gapComposer.startReusableNode()
            // inserting is true on first composition, so a new node is created; later passes reuse
            // it, and the setters below apply only what differs.
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            Updater.set_impl(gapComposer, outerPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Updater.set_impl(gapComposer, outerLocals, setLocals)
            val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Updater.set_impl(gapComposer, outerHash, setKeyHash)
            val assertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(gapComposer, assertion)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Updater.set_impl(gapComposer, outerModifier, setModifier)
            // Input area that fills the remaining height.
            val inputArea = ClipKt.clip(
                `InputPlan$$ExternalSyntheticOutline0`.m(
                    1.0f,
                    SizeKt.fillMaxWidth(companion, 1.0f), true
                ), RoundedCornerShapeKt.RoundedCornerShape_0680j_4(6.0f)
            )
            val colorScheme = ColorSchemeKt.LocalColorScheme
            // Reading LocalColorScheme ties the input area fill to the current theme's
            // surfaceVariant.
            val surfaceVariant = (gapComposer.consume(colorScheme) as ColorScheme).surfaceVariant
            val rectangle = ColorKt.RectangleShape
            // The background comes before the padding, so it fills the whole clipped area, while
            // the padding of 6 insets only the children.
            val inputPadded = OffsetKt.padding_3ABfNKs(
                ImageKt.background_bw27NRU(inputArea, surfaceVariant, rectangle),
                6.0f
            )
            val inputPolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
            val inputHash = gapComposer.compositeKeyHashCode.hashCode()
            val inputLocals = gapComposer.currentCompositionLocalScope()
            val inputModifier = ZIndexModifierKt.materializeModifier(gapComposer, inputPadded)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, inputPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, inputLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(inputHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, inputModifier, setModifier)
            // Text field placeholder.
            val field = OffsetKt.`padding_VpY3zN4$default`(
                ImageKt.border_xT4_qwU(
                    ImageKt.background_bw27NRU(
                        ClipKt.clip(
                            SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 26.0f),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
                        ),
                        (gapComposer.consume(colorScheme) as ColorScheme).surface, rectangle
                    ), 0.5f,
                    (gapComposer.consume(colorScheme) as ColorScheme).outlineVariant,
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
                ), 8.0f, 0.0f, 2
            )
            // Field stub: full width, 26 tall, surface fill with a 0.5 outlineVariant border at
            // corner 4, and 8 horizontal padding; its box places content at the vertical centre on
            // the start side.
            val fieldPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.CenterStart, false)
            val fieldHash = gapComposer.compositeKeyHashCode.hashCode()
            val fieldLocals = gapComposer.currentCompositionLocalScope()
            val fieldModifier = ZIndexModifierKt.materializeModifier(gapComposer, field)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, fieldPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, fieldLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(fieldHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, fieldModifier, setModifier)
            // Only when showComposing is set does the field hold text and a cursor; otherwise it
            // stays empty.
            if (showComposing) {
                // Typed text followed by a cursor bar.
                gapComposer.startReplaceGroup(2112532770)
                // This row centres the text and the cursor on the vertical axis.
                val composingPolicy = RowKt.rowMeasurePolicy(rowStart, centerVertically, gapComposer, 48)
                val composingHash = gapComposer.compositeKeyHashCode.hashCode()
                val composingLocals = gapComposer.currentCompositionLocalScope()
                val composingModifier = ZIndexModifierKt.materializeModifier(gapComposer, companion)
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, composingPolicy, setMeasurePolicy)
                Updater.set_impl(gapComposer, composingLocals, setLocals)
                `CameraState$Type$EnumUnboxingLocalUtility`.m(composingHash, gapComposer, setKeyHash, gapComposer, assertion)
                Updater.set_impl(gapComposer, composingModifier, setModifier)
                UiTextKt.Text__4IGK_g(
                    "CyIME shu ru fa", null, textColor, _Bitmaps.getSp(12), null, null, 0L, null, null, 0L, 0,
                    false, 1, 0, null, null, gapComposer, 3078, 3072, 122866
                )
                // A gap 1 wide keeps the text off the cursor.
                OffsetKt.Spacer(gapComposer, SizeKt.width_3ABfNKs(companion, 1.0f))
                // The cursor is a bar 1 wide and 13 tall in accentColor.
                BoxKt.Box(
                    ImageKt.background_bw27NRU(
                        SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(companion, 1.0f), 13.0f),
                        accentColor, rectangle
                    ), gapComposer, 0
                )
                // Closes the composing row first, then its replace group.
                gapComposer.end(true)
                gapComposer.end(false)
            } else {
                // The hidden case opens and closes an empty group with a different key, so both
                // branches leave matched group starts and ends.
                gapComposer.startReplaceGroup(2113362113)
                gapComposer.end(false)
            }
            // Closes the field box; the spacer and the strip below still belong to the input area
            // column.
            gapComposer.end(true)
            // Gap of 3 between the field and the candidate strip.
            OffsetKt.Spacer(gapComposer, SizeKt.height_3ABfNKs(companion, 3.0f))
            // Candidate strip.
            val strip = OffsetKt.padding_VpY3zN4(
                ClipKt.clip(
                    SizeKt.fillMaxWidth(companion, 1.0f),
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
                ), 6.0f, 4.0f
            )
            val alignTop = Alignment.Companion.Top
            // The strip is full width with a corner-4 clip and 6 horizontal and 4 vertical
            // padding, has no fill, and aligns its children to the top.
            val stripPolicy = RowKt.rowMeasurePolicy(rowStart, alignTop, gapComposer, 0)
            val stripHash = gapComposer.compositeKeyHashCode.hashCode()
            val stripLocals = gapComposer.currentCompositionLocalScope()
            val stripModifier = ZIndexModifierKt.materializeModifier(gapComposer, strip)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, stripPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, stripLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(stripHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, stripModifier, setModifier)
            val centerArrangement = OffsetKt.Center
            val stack = OffsetKt.`padding_VpY3zN4$default`(companion, 0.0f, 0.0f, 1)
            // This column centres its contents vertically, so the pinyin line and the candidate
            // row stack in its middle.
            val stackPolicy = ColumnKt.columnMeasurePolicy(centerArrangement, start, gapComposer, 6)
            val stackHash = gapComposer.compositeKeyHashCode.hashCode()
            val stackLocals = gapComposer.currentCompositionLocalScope()
            val stackModifier = ZIndexModifierKt.materializeModifier(gapComposer, stack)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, stackPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, stackLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(stackHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, stackModifier, setModifier)
            // Pinyin line.
            val pinyinLine = OffsetKt.`padding_VpY3zN4$default`(companion, 0.0f, 2.0f, 1)
            // The pinyin row adds 2 of vertical padding around its text.
            val pinyinPolicy = RowKt.rowMeasurePolicy(rowStart, alignTop, gapComposer, 0)
            val pinyinHash = gapComposer.compositeKeyHashCode.hashCode()
            val pinyinLocals = gapComposer.currentCompositionLocalScope()
            val pinyinModifier = ZIndexModifierKt.materializeModifier(gapComposer, pinyinLine)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, pinyinPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, pinyinLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(pinyinHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, pinyinModifier, setModifier)
            // The pinyin is drawn at 10 in textColor at alpha 0.6, lighter than the candidates
            // below it.
            val pinyinSize = _Bitmaps.getSp(10)
            val pinyinLineHeight = _Bitmaps.getSp(1)
            UiTextKt.Text__4IGK_g(
                "shu ru fa", null, Color.`copy_wmQWz5c$default`(textColor, 0.6f), pinyinSize, null, null, 0L, null,
                null, pinyinLineHeight, 0, false, 0, 0, null, null, gapComposer, 3078, 6, 130034
            )
            // Closes the pinyin row before the candidate row opens beside it in the stack.
            gapComposer.end(true)
            // Candidate line.
            val candidateLine = SizeKt.fillMaxWidth(companion, 1.0f)
            // The candidate row spans the full width and centres its items vertically.
            val candidatePolicy = RowKt.rowMeasurePolicy(rowStart, centerVertically, gapComposer, 48)
            val candidateHash = gapComposer.compositeKeyHashCode.hashCode()
            val candidateLocals = gapComposer.currentCompositionLocalScope()
            val candidateModifier = ZIndexModifierKt.materializeModifier(gapComposer, candidateLine)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, candidatePolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, candidateLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(candidateHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, candidateModifier, setModifier)
            // The chip clips to corner 6, fills with highlightColor and pads the first candidate
            // by 4 horizontally and 2 vertically.
            val chip = OffsetKt.padding_VpY3zN4(
                ImageKt.background_bw27NRU(
                    ClipKt.clip(
                        companion,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(6.0f)
                    ), highlightColor, rectangle
                ), 4.0f, 2.0f
            )
            val chipPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
            val chipHash = gapComposer.compositeKeyHashCode.hashCode()
            val chipLocals = gapComposer.currentCompositionLocalScope()
            val chipModifier = ZIndexModifierKt.materializeModifier(gapComposer, chip)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, chipPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, chipLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(chipHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, chipModifier, setModifier)
            // The first candidate is drawn in accentColor at Medium weight and size 13; the second
            // entry uses textColor at the same size and normal weight.
            UiTextKt.Text__4IGK_g(
                "\u8f93\u5165\u6cd5", null, accentColor, _Bitmaps.getSp(13), FontWeight.Medium, null, 0L, null,
                null, 0L, 0, false, 1, 0, null, null, gapComposer, 199686, 3072, 122834
            )
            `InputPlan$$ExternalSyntheticOutline0`.m(gapComposer, true, companion, 6.0f, gapComposer)
            UiTextKt.Text__4IGK_g(
                "\u529b\u5b66", null, textColor, _Bitmaps.getSp(13), null, null, 0L, null, null, 0L, 0, false,
                1, 0, null, null, gapComposer, 3078, 3072, 122866
            )
            // This run of end(true) calls closes every layout node still open, innermost first,
            // ending with the outer column.
            gapComposer.end(true)
            gapComposer.end(true)
            gapComposer.end(true)
            gapComposer.end(true)
            gapComposer.end(true)
        } else {
            // On a skipped pass the previous subtree stays as it was.
            gapComposer.skipToGroupEnd()
        }
        return Unit
    }
}
