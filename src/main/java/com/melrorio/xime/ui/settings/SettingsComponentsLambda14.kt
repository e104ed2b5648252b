/*
 * Draws a miniature keyboard for the settings preview straight into the composer. A rounded
 * backdrop column holds a text field stub, a weighted spacer, an optional composing bubble, the
 * candidate panel and six key stubs. The flags rounded, docked, square, alignStart and alignEnd
 * set the bubble's shape, height, alignment and padding, and docked moves the composing text into
 * the panel instead. Each layout node starts, is created or reused, gets its policy, locals, key
 * hash and modifier, emits its children and ends; each conditional part uses one replace-group key
 * per branch, so group starts and ends stay matched.
 */
package com.melrorio.xime.ui.settings

import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.`Arrangement$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.internal.InlineClassHelperKt
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import coil.util._Bitmaps
import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.keyboard.CandidateBarKt
import com.melrorio.xime.ui.keyboard.`KeyButtonKt$$ExternalSyntheticLambda18`

/**
 * Content of the keyboard preview: a text field, an optional composing bubble, the candidate
 * panel and a row of keys.
 */
class SettingsComponentsLambda14(
    @JvmField val backgroundColor: Long,
    @JvmField val rounded: Boolean,
    @JvmField val docked: Boolean,
    @JvmField val square: Boolean,
    @JvmField val alignStart: Boolean,
    @JvmField val alignEnd: Boolean,
    @JvmField val keyColor: Long,
    @JvmField val panelColor: Long,
    @JvmField val textColor: Long,
    @JvmField val panelShape: RoundedCornerShape,
    @JvmField val accentColor: Long
) : Function2<Any?, Any?, Any?> {

    /**
     * changedArg must be an Int. The body runs only when shouldExecute accepts the force bit and
     * the change test; otherwise skipToGroupEnd keeps the nodes from the previous pass, and no
     * field is read.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changed = changedArg as Int
        val centerStart = Alignment.Companion.CenterStart
        val center = Alignment.Companion.Center
        val centerEnd = Alignment.Companion.CenterEnd
        // A value of 2 in the low two bits means no input changed; any other value counts as
        // changed.
        val parametersChanged = (changed and 3) != 2
        val forceFlag = changed and 1
        val gapComposer = composer as GapComposer
        if (gapComposer.shouldExecute(forceFlag, parametersChanged)) {
            val companion = Modifier
            // Root: full size, padding 8, corners of 6, then backgroundColor drawn inside that
            // clip.
            val clipped = ClipKt.clip(
                OffsetKt.padding_3ABfNKs(SizeKt.fillMaxSize(companion, 1.0f), 8.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(6.0f)
            )
            // A plain rectangle is enough for the fill because the clip before it already rounds
            // the corners.
            val rectangle = ColorKt.RectangleShape
            val backdrop = ImageKt.background_bw27NRU(clipped, backgroundColor, rectangle)
            val top = OffsetKt.Top
            val start = Alignment.Companion.Start
            // The column stacks its children from the top, aligned to the start.
            val columnPolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
            val columnHash = gapComposer.compositeKeyHashCode.hashCode()
            val columnLocals = gapComposer.currentCompositionLocalScope()
            val columnModifier = ZIndexModifierKt.materializeModifier(gapComposer, backdrop)
            val constructor = ComposeUiNode.Companion.Constructor
            // On first composition inserting is true and a new UI node is built; on later passes
            // the existing node is reused and the setters below only update what differs.
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
            // These setters act on the node just started, before any of its children are emitted.
            Updater.set_impl(gapComposer, columnPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
            Updater.set_impl(gapComposer, columnLocals, setLocals)
            val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            Updater.set_impl(gapComposer, columnHash, setKeyHash)
            val assertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(gapComposer, assertion)
            val setModifier = ComposeUiNode.Companion.SetModifier
            Updater.set_impl(gapComposer, columnModifier, setModifier)
            // Text field placeholder at the top of the preview.
            val fieldModifier = ClipKt.clip(
                SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(OffsetKt.padding_3ABfNKs(companion, 5.0f), 1.0f), 18.0f),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
            )
            // Reading LocalColorScheme makes the field stub use the current theme's surface and
            // outlineVariant colours.
            val colorScheme = ColorSchemeKt.LocalColorScheme
            BoxKt.Box(
                ImageKt.border_xT4_qwU(
                    ImageKt.background_bw27NRU(
                        fieldModifier,
                        (gapComposer.consume(colorScheme) as ColorScheme).surface, rectangle
                    ), 0.5f,
                    (gapComposer.consume(colorScheme) as ColorScheme).outlineVariant,
                    RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
                ), gapComposer, 0
            )
            // The weight is the literal 1.0, so this check passes and the clamp below leaves it at
            // 1.0.
            if (!(1.0f > 0.0)) {
                InlineClassHelperKt.throwIllegalArgumentException("invalid weight; must be greater than zero")
            }
            // With weight 1 and fill set, this spacer takes all leftover height, pushing the
            // bubble, panel and keys to the bottom of the column.
            OffsetKt.Spacer(
                gapComposer,
                LayoutWeightElement(if (!(1.0f > Float.MAX_VALUE)) 1.0f else Float.MAX_VALUE, true)
            )
            // The first matching case wins. rounded gives 4 on every corner, docked gives 6 on the
            // top corners only, and square gives none; otherwise the top corners are 5 except on
            // the aligned side. Example: alignStart true and alignEnd false give top-start 0,
            // top-end 5 and bottom 0.
            val shape: RoundedCornerShape = if (rounded) {
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
            } else if (docked) {
                RoundedCornerShapeKt.`RoundedCornerShape_a9UjIt4$default`(6.0f, 6.0f, 0.0f, 0.0f, 12)
            } else if (square) {
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(0.0f)
            } else {
                val topStart = if (alignStart) 0.0f else 5.0f
                val topEnd: Float
                if (alignEnd) {
                    topEnd = 0.0f
                } else {
                    topEnd = 5.0f
                }
                RoundedCornerShapeKt.`RoundedCornerShape_a9UjIt4$default`(topStart, topEnd, 0.0f, 0.0f, 12)
            }
            // Null for rounded adds no height modifier, so the bubble takes its content height;
            // square gets 18 and every other style 12.
            val height: Dp? = if (rounded) {
                null
            } else if (square) {
                Dp(18.0f)
            } else {
                Dp(12.0f)
            }
            // docked or alignStart puts the bubble at the start; otherwise alignEnd puts it at the
            // end, and with neither flag it is centred.
            val horizontal: BiasAlignment.Horizontal = if (docked || alignStart) {
                start
            } else {
                if (alignEnd) Alignment.Companion.End else Alignment.Companion.CenterHorizontally
            }
            // When not docked, the composing text sits above the panel in its own box.
            if (!docked) {
                // Composing bubble above the candidate panel.
                gapComposer.startReplaceGroup(-1821939747)
                // Padding before the clip adds 4 at the start for rounded with alignStart, 4 at
                // the end for rounded with alignEnd, and 4 below for any rounded bubble. The shape
                // then clips, and the fill is keyColor for rounded and panelColor otherwise.
                val bubble = ImageKt.background_bw27NRU(
                    ClipKt.clip(
                        OffsetKt.`padding_qDBjuR0$default`(
                            HorizontalAlignElement(horizontal),
                            if (rounded && alignStart) 4.0f else 0.0f, 0.0f,
                            if (rounded && alignEnd) 4.0f else 0.0f, if (rounded) 4.0f else 0.0f, 2
                        )
                            .then(if (docked) SizeKt.fillMaxWidth(companion, 1.0f) else companion)
                            .then(if (height != null) SizeKt.height_3ABfNKs(companion, height.value) else companion),
                        shape
                    ),
                    if (rounded) keyColor else panelColor, rectangle
                )
                val decoration: Modifier
                // Rounded bubbles get a thin outlineVariant border, and this branch's theme read
                // sits in its own replace group.
                if (rounded) {
                    gapComposer.startReplaceGroup(-1821923753)
                    decoration = ImageKt.border_xT4_qwU(
                        companion, 0.5f,
                        (gapComposer.consume(colorScheme) as ColorScheme).outlineVariant,
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f)
                    )
                    gapComposer.end(false)
                } else {
                    // The group opened here closes at once, so this branch still leaves a matching
                    // start and end.
                    gapComposer.startReplaceGroup(-1821917521)
                    gapComposer.end(false)
                    // The draw lambda gets textColor at 28% alpha.
                    val tailColor = Color.`copy_wmQWz5c$default`(textColor, 0.28f)
                    // The radii for the draw lambda are 6 when docked, 5 on a side that is neither
                    // square nor aligned, and 0 otherwise. Example: alignStart true and square
                    // false give start 0 and end 5.
                    val startRadius = if (docked) 6.0f else if (!square && !alignStart) 5.0f else 0.0f
                    val endRadius = if (docked) 6.0f else if (!square && !alignEnd) 5.0f else 0.0f
                    val noSelection = CandidateBarKt.NoSentenceSelection
                    decoration = ClipKt.drawWithContent(
                        companion,
                        `KeyButtonKt$$ExternalSyntheticLambda18`(startRadius, endRadius, tailColor)
                    )
                }
                // Horizontal padding is 7 for square, 6 for docked and 4 otherwise; vertical
                // padding is 2 only for rounded.
                val bubblePadded = OffsetKt.padding_VpY3zN4(
                    bubble.then(decoration), if (square) 7.0f else if (docked) 6.0f else 4.0f,
                    if (rounded) 2.0f else 0.0f
                )
                val bubblePolicy = BoxKt.maybeCachedBoxMeasurePolicy(
                    if (docked && !alignStart) (if (alignEnd) centerEnd else center) else centerStart,
                    false
                )
                val bubbleHash = gapComposer.compositeKeyHashCode.hashCode()
                val bubbleLocals = gapComposer.currentCompositionLocalScope()
                val bubbleModifier = ZIndexModifierKt.materializeModifier(gapComposer, bubblePadded)
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, bubblePolicy, setMeasurePolicy)
                Updater.set_impl(gapComposer, bubbleLocals, setLocals)
                `CameraState$Type$EnumUnboxingLocalUtility`.m(bubbleHash, gapComposer, setKeyHash, gapComposer, assertion)
                Updater.set_impl(gapComposer, bubbleModifier, setModifier)
                // Sizes are passed through getSp: 12 for square, 10 for rounded and 9 otherwise;
                // the later getSp argument is 13 for square and 11 otherwise.
                UiTextKt.Text__4IGK_g(
                    "shu'ru'fa", null, textColor,
                    if (square) _Bitmaps.getSp(12) else if (rounded) _Bitmaps.getSp(10) else _Bitmaps.getSp(9),
                    null, null, 0L, null,
                    null, if (square) _Bitmaps.getSp(13) else _Bitmaps.getSp(11), 0, false, 1, 0, null, null,
                    gapComposer, 6,
                    3072, 121842
                )
                // The first end closes the bubble node and the second closes the replace group
                // opened for this branch.
                gapComposer.end(true)
                gapComposer.end(false)
            } else {
                // Docked: an empty group with its own key keeps group starts and ends matched with
                // the other branch.
                gapComposer.startReplaceGroup(-643965891)
                gapComposer.end(false)
            }
            // Candidate panel.
            val panel = OffsetKt.padding_VpY3zN4(
                ImageKt.background_bw27NRU(
                    ClipKt.clip(SizeKt.fillMaxWidth(companion, 1.0f), panelShape), panelColor, rectangle
                ), 4.0f, 3.0f
            )
            // The panel is a column: full width, clipped to panelShape, filled with panelColor and
            // padded 4 horizontally and 3 vertically.
            val panelPolicy = ColumnKt.columnMeasurePolicy(top, start, gapComposer, 0)
            val panelHash = gapComposer.compositeKeyHashCode.hashCode()
            val panelLocals = gapComposer.currentCompositionLocalScope()
            val panelModifier = ZIndexModifierKt.materializeModifier(gapComposer, panel)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, panelPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, panelLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(panelHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, panelModifier, setModifier)
            // When docked, the composing text goes on a full-width strip 12 tall at the top of the
            // panel instead of in a bubble.
            if (docked) {
                // Composing text docked inside the panel.
                gapComposer.startReplaceGroup(-219938579)
                val dockedBar = OffsetKt.`padding_VpY3zN4$default`(
                    SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 12.0f), 2.0f, 0.0f, 2
                )
                // alignStart wins and gives centerStart; otherwise alignEnd gives centerEnd, and
                // with neither flag the text is centred.
                val dockedPolicy = BoxKt.maybeCachedBoxMeasurePolicy(
                    if (alignStart) centerStart else if (alignEnd) centerEnd else center,
                    false
                )
                val dockedHash = gapComposer.compositeKeyHashCode.hashCode()
                val dockedLocals = gapComposer.currentCompositionLocalScope()
                val dockedModifier = ZIndexModifierKt.materializeModifier(gapComposer, dockedBar)
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, dockedPolicy, setMeasurePolicy)
                Updater.set_impl(gapComposer, dockedLocals, setLocals)
                `CameraState$Type$EnumUnboxingLocalUtility`.m(dockedHash, gapComposer, setKeyHash, gapComposer, assertion)
                Updater.set_impl(gapComposer, dockedModifier, setModifier)
                UiTextKt.Text__4IGK_g(
                    "shu'ru'fa", null, textColor, _Bitmaps.getSp(9), null, null, 0L, null, null,
                    _Bitmaps.getSp(11), 0, false, 1, 0, null, null, gapComposer, 3078, 3078, 121842
                )
                // Closes the docked strip node, then its replace group.
                gapComposer.end(true)
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(1772298003)
                gapComposer.end(false)
            }
            // The candidate row is full width and 18 tall, with its children centred vertically
            // from the start.
            val candidateRow = SizeKt.height_3ABfNKs(SizeKt.fillMaxWidth(companion, 1.0f), 18.0f)
            val centerVertically = Alignment.Companion.CenterVertically
            val candidatePolicy = RowKt.rowMeasurePolicy(Arrangement.Start, centerVertically, gapComposer, 48)
            val candidateHash = gapComposer.compositeKeyHashCode.hashCode()
            val candidateLocals = gapComposer.currentCompositionLocalScope()
            val candidateModifier = ZIndexModifierKt.materializeModifier(gapComposer, candidateRow)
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
            // Highlighted first candidate.
            val chipClip = ClipKt.clip(companion, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(4.0f))
            // The chip fill is accentColor at 15% alpha behind accent-coloured text, which marks
            // the first candidate.
            val chip = OffsetKt.`padding_VpY3zN4$default`(
                ImageKt.background_bw27NRU(
                    chipClip,
                    Color.`copy_wmQWz5c$default`(accentColor, 0.15f), rectangle
                ), 3.0f, 0.0f, 2
            )
            // A TopStart box lets the chip take the size of its text.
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
            // Medium weight sets the highlighted candidate apart from the plain textColor entry
            // that follows.
            UiTextKt.Text__4IGK_g(
                "\u8f93\u5165\u6cd5", null, accentColor, _Bitmaps.getSp(11), FontWeight.Medium, null, 0L, null,
                null, 0L, 0, false, 1, 0, null, null, gapComposer, 199686, 3072, 122834
            )
            `InputPlan$$ExternalSyntheticOutline0`.m(gapComposer, true, companion, 4.0f, gapComposer)
            UiTextKt.Text__4IGK_g(
                "\u529b\u5b66", null, textColor, _Bitmaps.getSp(11), null, null, 0L, null, null, 0L, 0,
                false, 1, 0, null, null, gapComposer, 3078, 3072, 122866
            )
            gapComposer.end(true)
            // Row of key placeholders.
            val keyRow = OffsetKt.`padding_qDBjuR0$default`(
                SizeKt.fillMaxWidth(companion, 1.0f), 0.0f, 2.0f,
                0.0f, 0.0f, 13
            )
            // The keys sit 2 apart. With six keys of weight 1, the row width minus five gaps of 2
            // is shared evenly: a row 130 wide gives keys 20 wide.
            val keyRowPolicy = RowKt.rowMeasurePolicy(
                Arrangement.SpacedAligned(2.0f, true, `Arrangement$$ExternalSyntheticLambda1`(2)),
                Alignment.Companion.Top, gapComposer, 6
            )
            val keyRowHash = gapComposer.compositeKeyHashCode.hashCode()
            val keyRowLocals = gapComposer.currentCompositionLocalScope()
            val keyRowModifier = ZIndexModifierKt.materializeModifier(gapComposer, keyRow)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, keyRowPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, keyRowLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(keyRowHash, gapComposer, setKeyHash, gapComposer, assertion)
            Updater.set_impl(gapComposer, keyRowModifier, setModifier)
            // The loop has its own replace group, so its six boxes share one group.
            gapComposer.startReplaceGroup(874069591)
            // Each key has weight 1 with fill, is 12 tall with corners of 2, and is filled with
            // keyColor.
            for (index in 0 until 6) {
                BoxKt.Box(
                    ImageKt.background_bw27NRU(
                        ClipKt.clip(
                            SizeKt.height_3ABfNKs(LayoutWeightElement(1.0f, true), 12.0f),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(2.0f)
                        ), keyColor, rectangle
                    ), gapComposer, 0
                )
            }
            // Closes the loop group; the end(true) calls that follow close the layout nodes still
            // open, innermost first.
            gapComposer.end(false)
            gapComposer.end(true)
            gapComposer.end(true)
            gapComposer.end(true)
        } else {
            // On a skipped pass the existing subtree is kept as it was.
            gapComposer.skipToGroupEnd()
        }
        return Unit
    }
}
