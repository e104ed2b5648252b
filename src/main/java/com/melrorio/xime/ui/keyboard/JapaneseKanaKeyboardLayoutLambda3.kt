/*
 * Draws a keyboard panel as Compose nodes: a full-size box holds a row split into three columns,
 * and an optional shift-slide line is drawn over that row. kanaMode picks the content. When it is
 * true, the middle grid shows digits and the panel adds an operator flick key, a "." key and a "0"
 * key. When it is false, the grid shows flick keys from japaneseKanaKeys, plus a modifier key or a
 * punctuation key and the key at index 9. Each key callback is kept in a composition slot and
 * rebuilt only when something it captures changes. The row and the enter key share targets and
 * space through positioning callbacks, and the enter key also registers through effects. Every
 * node start and group start is matched by an end in strict order, and the remembered slots depend
 * on that order.
 */
package com.melrorio.xime.ui.keyboard

import androidx.camera.camera2.pipe.RequestsKt
import androidx.camera.core.`CameraState$Type$EnumUnboxingLocalUtility`
import androidx.camera.core.Logger
import androidx.camera.core.internal.ViewPorts
import androidx.compose.foundation.`GestureNodeKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.vector.PathParserKt
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.platform.TestTagKt
import androidx.compose.ui.unit.TextUnit
import com.melrorio.xime.CustomLayoutActivityLambda24
import com.melrorio.xime.keyboard.CtrlShortcuts
import kotlin.math.MathKt
import org.opencv.core.`Mat$$ExternalSyntheticOutline2`

/**
 * Holds every input the layout reads, and implements Function2 so the composer can call invoke as
 * composable content. Colors such as backgroundColor, keyColor and keyBackground are Long values
 * passed straight into the background and key calls. Here only the null check of onShift is read;
 * the callback itself is handed on to JapaneseKanaKeyboardLayoutLambda38. onKana and onKanaStep
 * feed most tap and long-press callbacks, while onNumberKey is the commit callback for the kana
 * flick keys and the tap of the modifier key.
 */
class JapaneseKanaKeyboardLayoutLambda3(
    val modifier: Modifier,
    val targets: ShiftSlideTargets,
    val space: KeyDragSpace,
    val backgroundColor: Long,
    val onShift: ((String) -> Unit)?,
    val shiftSlideSize: Long,
    val kanaMode: Boolean,
    val onKana: (String) -> Unit,
    val keyColor: Long,
    val keyLabelColor: Long,
    val onKanaStep: (String) -> Unit,
    val highlighted: Boolean,
    val flickDistance: Float,
    val flickRadius: Float,
    val keyBackground: Long,
    val keyContent: Long,
    val onNumberKey: (String) -> Unit,
    val hasModifierKey: Boolean,
    val enterLabel: String,
) : Function2<Composer, Int, Unit> {
    /**
     * Emits the whole tree in one pass: the box, the row, the left column, the middle column with
     * its 3×3 grid and bottom row, the right column, then the optional overlay. Each layout node
     * opens with startReusableNode and closes with end(true). Each conditional section sits in its
     * own startReplaceGroup/end(false) pair, so the slot table sees the same shape on every run.
     * Moving, adding or dropping any start or end call shifts every remembered slot after it.
     */
    override fun invoke(composer: Composer, changed: Int) {
        val columnAlignment = `Alignment$Companion`.Start
        val columnArrangement = OffsetKt.Top
        val rowAlignment = `Alignment$Companion`.Top
        val rowArrangement = OffsetKt.Start_2
        val gapComposer = composer as GapComposer
        // shouldExecute uses the changed flags to decide whether the body must run. When it
        // returns false, the previous output is kept through skipToGroupEnd at the bottom.
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            // Outer box holding the key grid and the shift slide line
            val boxModifier = SizeKt.fillMaxSize(modifier, 1.0f)
            // TopStart alignment pins both box children, the row and the overlay line, to the
            // box's top-left corner. Both fill the box, so alignment only matters if a child ends
            // up smaller than the box.
            val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopStart, false)
            val boxHash = gapComposer.compositeKeyHashCode.hashCode()
            val boxLocals = gapComposer.currentCompositionLocalScope()
            val boxMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, boxModifier)
            val constructor = `ComposeUiNode$Companion`.Constructor
            // This node pattern repeats for every layout below. On first composition (inserting) a
            // new UI node is created with the shared constructor; otherwise the existing node is
            // reused. After that, the measure policy, composition locals, key hash and
            // materialized modifier are written onto the node, using the same setter objects for
            // the row, the columns and the key rows.
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
            // Updater.set_impl applies a value to the node when it is being inserted or when it
            // differs from the stored one, so these writes do little work on a recomposition with
            // unchanged values.
            Updater.set_impl(gapComposer, boxPolicy, setMeasurePolicy)
            val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
            Updater.set_impl(gapComposer, boxLocals, setLocals)
            val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
            Updater.set_impl(gapComposer, boxHash, setKeyHash)
            val deactivatedAssertion = `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion
            Updater.reconcile_impl(gapComposer, deactivatedAssertion)
            val setModifier = `ComposeUiNode$Companion`.SetModifier
            Updater.set_impl(gapComposer, boxMaterialized, setModifier)
            // companion is the empty Modifier that every child modifier below starts from. The
            // caller's modifier therefore applies only to the outer box and is not passed down to
            // the keys.
            val companion = `Modifier$Companion`.`$$INSTANCE`

            // Row with the three key columns
            val rowModifier = SizeKt.fillMaxSize(companion, 1.0f)
            // The row's positioning callback captures targets and space. changedInstance compares
            // by identity, so passing a new targets or space object rebuilds the callback, and
            // passing the same objects keeps the stored one.
            val rowChanged = gapComposer.changedInstance(targets) or gapComposer.changedInstance(space)
            var onRowPositioned = gapComposer.rememberedValue()
            val empty = `Composer$Companion`.Empty
            // This remember pattern is used for every callback in the method: read the next slot,
            // and if an input changed or the slot is still Composer Empty, build the object and
            // write it back. On the first run the slot is Empty, so the callback is built. On a
            // later run with the same targets and space, both checks are false and the stored
            // instance is reused, so the modifier doesn't receive a new lambda.
            if (rowChanged || onRowPositioned === empty) {
                onRowPositioned = T9KeyboardLayoutLambda63(targets, space, 1)
                gapComposer.updateRememberedValue(onRowPositioned)
            }
            // Attaching the callback to the full-size row makes it report the row's layout
            // coordinates each time the row is placed or moved.
            val positionedModifier = RulerKt.onGloballyPositioned(rowModifier, onRowPositioned as Function1<*, *>)
            // Reading LocalKeyboardInputPreferences here ties this scope to that local, so
            // toggling frosted glass recomposes the layout. With frosted glass on, the row paints
            // Color.Transparent instead of backgroundColor.
            val rowBackground = if (gapComposer.consume(KeyboardInputPreferencesKt.LocalKeyboardInputPreferences).frostedGlass.enabled) {
                Color.Transparent
            } else {
                backgroundColor
            }
            // The rectangular background is added on top of the modifier that already carries the
            // positioning callback, and padding is applied last.
            val rowPadded = OffsetKt.`padding_qDBjuR0$default`(
                ImageKt.background_bw27NRU(positionedModifier, rowBackground, ColorKt.RectangleShape),
                0.0f, 0.0f, 0.0f, 0.0f, 7,
            )
            // Row children are laid out from start to end with top alignment, and the weights
            // given below split the width.
            val rowPolicy = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, gapComposer, 0)
            val rowHash = gapComposer.compositeKeyHashCode.hashCode()
            val rowLocals = gapComposer.currentCompositionLocalScope()
            val rowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, rowPadded)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, rowPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, rowLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(rowHash, gapComposer, setKeyHash, gapComposer, deactivatedAssertion)
            Updater.set_impl(gapComposer, rowMaterialized, setModifier)
            // rowScope supplies weight for the three columns and for the bottom-row keys. Column
            // weights are 1, 3 and 1, so a 400 px row gives 80 px to the left column, 240 px to
            // the middle and 80 px to the right. Each column fills the row's height.
            val rowScope = RowScopeInstance.INSTANCE

            // Left column
            val leftColumnModifier = SizeKt.fillMaxHeight(rowScope.weight(1.0f, companion, true), 1.0f)
            // Column children are stacked top to bottom. Every key below gets weight 1, so
            // equal-weight keys share the column height evenly.
            val leftColumnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, gapComposer, 0)
            val leftColumnHash = gapComposer.compositeKeyHashCode.hashCode()
            val leftColumnLocals = gapComposer.currentCompositionLocalScope()
            val leftColumnMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, leftColumnModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, leftColumnPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, leftColumnLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(leftColumnHash, gapComposer, setKeyHash, gapComposer, deactivatedAssertion)
            Updater.set_impl(gapComposer, leftColumnMaterialized, setModifier)
            val columnScope = ColumnScopeInstance.INSTANCE
            // kanaMode decides the first slot of the left column: an operator flick key when true,
            // or the punctuation content inside a CompositionLocalProvider when false. Each branch
            // has its own replace group key, so after kanaMode flips, the slots remembered in one
            // branch are never read by the other.
            if (kanaMode) {
                gapComposer.startReplaceGroup(1449776108)
                // The flick choices are the five operators, and each KanaChoice uses the same
                // string twice. The key object is built fresh on every run, and changedInstance
                // compares by identity, so the long-click callback built from it is rebuilt on
                // each recomposition.
                val operatorKey = KanaFlickKey(listOf("+", "-", "*", "/", "=").map { KanaChoice(it, it) })
                val onKanaChanged = gapComposer.changed(onKana)
                var onOperatorCommit = gapComposer.rememberedValue()
                if (onKanaChanged || onOperatorCommit === empty) {
                    // The operator key's commit callback is built from onKana and rebuilt only
                    // when onKana changes.
                    onOperatorCommit = `GestureNodeKt$$ExternalSyntheticLambda0`(7, onKana)
                    gapComposer.updateRememberedValue(onOperatorCommit)
                }
                // The test tag lets UI tests find this key as kana-operators. Weight 1 gives it an
                // equal share of the left column with its siblings.
                val operatorModifier = TestTagKt.testTag(columnScope.weight(1.0f, companion, true), "kana-operators")
                val operatorChanged = gapComposer.changed(onKanaStep) or gapComposer.changedInstance(operatorKey)
                var onOperatorLongClick = gapComposer.rememberedValue()
                if (operatorChanged || onOperatorLongClick === empty) {
                    onOperatorLongClick = JapaneseKanaKeyboardLayoutLambda5(onKanaStep, operatorKey, 1)
                    gapComposer.updateRememberedValue(onOperatorLongClick)
                }
                // The operator key passes null where the grid keys pass their slide targets and
                // their t9Letters entry, so it gets no shift-slide behavior.
                InfoPanelKt.KanaFlickButton_79Alwgo(
                    operatorKey, onOperatorCommit as Function1<*, *>, keyColor, keyLabelColor, operatorModifier,
                    onOperatorLongClick as Function0<*>, highlighted, flickDistance, flickRadius, null, null,
                    gapComposer, 8, 1536,
                )
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(-1200139379)
                // The punctuation content captures onKana, the key colors, onKanaStep, highlighted
                // and the flick settings. rememberComposableLambda keeps one lambda instance under
                // its key, so the provider's content is not treated as new on each run.
                val punctuationValue = KeyboardPunctuationKt.LocalKeyboardPunctuation.`defaultProvidedValue$runtime`(null)
                val punctuationContent = JapaneseKanaKeyboardLayoutLambda34(
                    onKana, keyColor, keyLabelColor, onKanaStep, highlighted, flickDistance, flickRadius,
                )
                Updater.CompositionLocalProvider(
                    punctuationValue,
                    Thread_jvmKt.rememberComposableLambda(-1280859430, punctuationContent, gapComposer),
                    gapComposer,
                    56,
                )
                gapComposer.end(false)
            }
            // The left-arrow icon is remembered as a vector painter, so the painter is not rebuilt
            // from the image vector on each run.
            val leftPainter = PathParserKt.rememberVectorPainter(ViewPorts.getKeyboardArrowLeft(), gapComposer)
            val leftModifier = TestTagKt.testTag(columnScope.weight(1.0f, companion, true), "kana-left")
            val leftClickChanged = gapComposer.changed(onKana)
            var onLeftClick = gapComposer.rememberedValue()
            // Tap, swipe and long press each get their own callback. The tap depends on onKana,
            // the swipe on both onKana and onKanaStep, and the long press only on onKanaStep,
            // matching the change checks that guard them.
            if (leftClickChanged || onLeftClick === empty) {
                onLeftClick = InfoPanelLambda3(26, onKana)
                gapComposer.updateRememberedValue(onLeftClick)
            }
            val leftSwipeChanged = gapComposer.changed(onKanaStep) or gapComposer.changed(onKana)
            var onLeftSwipe = gapComposer.rememberedValue()
            if (leftSwipeChanged || onLeftSwipe === empty) {
                onLeftSwipe = JapaneseKanaKeyboardLayoutLambda23(onKanaStep, onKana, 1)
                gapComposer.updateRememberedValue(onLeftSwipe)
            }
            val leftLongClickChanged = gapComposer.changed(onKanaStep)
            var onLeftLongClick = gapComposer.rememberedValue()
            if (leftLongClickChanged || onLeftLongClick === empty) {
                onLeftLongClick = InfoPanelLambda3(27, onKanaStep)
                gapComposer.updateRememberedValue(onLeftLongClick)
            }
            // The arrow key passes 0.0f for flick distance and radius and false for the trailing
            // flags, while the delete key passes flickDistance, flickRadius and true. Keep these
            // positions aligned with the parameter order of SwipeableIconKeyButton_gQLfoAs when
            // editing.
            KeyButtonKt.SwipeableIconKeyButton_gQLfoAs(
                leftPainter, onLeftClick as Function0<*>, keyColor, keyLabelColor, leftModifier, 0.0f, null, null,
                onLeftSwipe as Function0<*>, onLeftLongClick as Function0<*>, null, null, null, null, null, null,
                highlighted, 0.0f, 0.0f, null, 0, 0, false, false, false, null, gapComposer, 8, 0, 0, 268171744,
            )
            // The rest of the left column comes from JapaneseKanaKeyboardLayoutLambda38, which
            // captures kanaMode, onShift and targets along with the key settings. It is wrapped in
            // its own provider, built the same way as the punctuation slot's provider.
            Updater.CompositionLocalProvider(
                KeyboardPunctuationKt.LocalKeyboardPunctuation.`defaultProvidedValue$runtime`(null),
                Thread_jvmKt.rememberComposableLambda(
                    51165950,
                    JapaneseKanaKeyboardLayoutLambda38(
                        kanaMode, onKana, keyColor, keyLabelColor, onKanaStep, highlighted, onShift, targets,
                        flickDistance, flickRadius,
                    ),
                    gapComposer,
                ),
                gapComposer,
                56,
            )
            // Closes the left column node; this end(true) pairs with the column's
            // startReusableNode, and the middle column then opens as the row's next child.
            gapComposer.end(true)

            // Middle column: number pad or kana keys
            val middleColumnModifier = SizeKt.fillMaxHeight(rowScope.weight(3.0f, companion, true), 1.0f)
            // The middle column takes weight 3, three times the width of each side column.
            val middleColumnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, gapComposer, 0)
            val middleColumnHash = gapComposer.compositeKeyHashCode.hashCode()
            val middleColumnLocals = gapComposer.currentCompositionLocalScope()
            val middleColumnMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, middleColumnModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, middleColumnPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, middleColumnLocals, setLocals)
            Updater.set_impl(gapComposer, middleColumnHash, setKeyHash)
            Updater.reconcile_impl(gapComposer, deactivatedAssertion)
            Updater.set_impl(gapComposer, middleColumnMaterialized, setModifier)
            // numberPadTop789 picks which digit table feeds the grid. It is read on every run,
            // which also subscribes this scope to it, but the table is used only when kanaMode is
            // true.
            val numberPadRows = if (gapComposer.consume(KeyboardInputPreferencesKt.LocalKeyboardInputPreferences).numberPadTop789) {
                NumberKeyboardLayoutKt.NUMBER_PAD_ROWS_789
            } else {
                NumberKeyboardLayoutKt.NUMBER_PAD_ROWS
            }
            // One replace group wraps the whole 3×3 loop. Inside it, each pass opens a row node
            // and an inner group, so slots match by loop position and each of the nine keys keeps
            // its own remembered callbacks.
            gapComposer.startReplaceGroup(1568013150)
            // The three key rows and the bottom row each get weight 1, so every row takes a
            // quarter of the middle column's height; in a 320 px column, each row is 80 px.
            for (rowIndex in 0 until 3) {
                val keyRowModifier = SizeKt.fillMaxWidth(columnScope.weight(1.0f, companion, true), 1.0f)
                val keyRowPolicy = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, gapComposer, 0)
                val keyRowHash = gapComposer.compositeKeyHashCode.hashCode()
                val keyRowLocals = gapComposer.currentCompositionLocalScope()
                val keyRowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, keyRowModifier)
                gapComposer.startReusableNode()
                if (gapComposer.inserting) {
                    gapComposer.createNode(constructor)
                } else {
                    gapComposer.useNode()
                }
                Updater.set_impl(gapComposer, keyRowPolicy, setMeasurePolicy)
                Updater.set_impl(gapComposer, keyRowLocals, setLocals)
                Updater.set_impl(gapComposer, keyRowHash, setKeyHash)
                Updater.reconcile_impl(gapComposer, deactivatedAssertion)
                Updater.set_impl(gapComposer, keyRowMaterialized, setModifier)
                gapComposer.startReplaceGroup(719076790)
                for (columnIndex in 0 until 3) {
                    // kanaMode is checked for each key, and each branch has its own group, so a
                    // flip swaps all nine keys between digits and kana keys without reusing the
                    // other branch's slots.
                    if (kanaMode) {
                        gapComposer.startReplaceGroup(816578329)
                        // numberPadRows must hold at least three rows of at least three entries,
                        // because both indices run from 0 to 2. The digit serves as the key label,
                        // as part of the modifier and as a change key.
                        val digit = numberPadRows[rowIndex][columnIndex]
                        // changed(digit) makes each callback depend on its own digit. When the
                        // other digit table is selected, only the keys whose digit moved get new
                        // callbacks.
                        val digitClickChanged = gapComposer.changed(onKana) or gapComposer.changed(digit)
                        var onDigitClick = gapComposer.rememberedValue()
                        if (digitClickChanged || onDigitClick === empty) {
                            // The tap callback captures the digit and onKana; the long-press
                            // callback below captures the digit and onKanaStep.
                            onDigitClick = CustomLayoutActivityLambda24(digit, 24, onKana)
                            gapComposer.updateRememberedValue(onDigitClick)
                        }
                        // The modifier is built from the prefix kana-digit:, the digit and a
                        // weight-1 share, so each digit key takes a third of the key row's width.
                        val digitModifier = `Mat$$ExternalSyntheticOutline2`.m(
                            "kana-digit:", digit, rowScope.weight(1.0f, companion, true),
                        )
                        val digitLongClickChanged = gapComposer.changed(onKanaStep) or gapComposer.changed(digit)
                        var onDigitLongClick = gapComposer.rememberedValue()
                        if (digitLongClickChanged || onDigitLongClick === empty) {
                            onDigitLongClick = CustomLayoutActivityLambda24(digit, 25, onKanaStep)
                            gapComposer.updateRememberedValue(onDigitLongClick)
                        }
                        // Digit keys use keyBackground and keyContent rather than keyColor and
                        // keyLabelColor, and pass null for the label size.
                        KeyButtonKt.KeyButton_2E1btjA(
                            digit, onDigitClick as Function0<*>, keyBackground, keyContent, digitModifier, null,
                            onDigitLongClick as Function0<*>, highlighted, flickDistance, flickRadius, false,
                            gapComposer, 0, 0, 585696,
                        )
                        gapComposer.end(false)
                    } else {
                        gapComposer.startReplaceGroup(817047855)
                        // Worked index: rowIndex 1 and columnIndex 2 give keyOffset 3, key index 5
                        // and padDigit '1'.code + 5, which is '6'. rowIndex 2 and columnIndex 0
                        // give index 6 and '7'. The grid therefore reads japaneseKanaKeys[0]
                        // through [8].
                        val keyOffset = rowIndex * 3
                        // japaneseKanaKeys needs at least nine entries here; the bottom row also
                        // reads index 9 and the last entry.
                        val key = JapaneseKanaInputKt.japaneseKanaKeys[keyOffset + columnIndex]
                        val keyModifier = `Mat$$ExternalSyntheticOutline2`.m(
                            "kana-key:", key.center.romaji, rowScope.weight(1.0f, companion, true),
                        )
                        // The long press captures both onKanaStep and the key. The key is compared
                        // by identity, so a different key object at this index rebuilds the
                        // callback.
                        val keyLongClickChanged = gapComposer.changed(onKanaStep) or gapComposer.changedInstance(key)
                        var onKeyLongClick = gapComposer.rememberedValue()
                        if (keyLongClickChanged || onKeyLongClick === empty) {
                            onKeyLongClick = JapaneseKanaKeyboardLayoutLambda5(onKanaStep, key, 0)
                            gapComposer.updateRememberedValue(onKeyLongClick)
                        }
                        // Grid keys receive slide targets only while onShift is non-null. With
                        // onShift null they get null, and the overlay line at the end is not drawn
                        // either.
                        val shiftSlideTargets = if (onShift != null) targets else null
                        // Digit character '1'..'9' of this key's position on the pad
                        val padDigit = ('1'.code + keyOffset + columnIndex).toChar()
                        // Committing a kana choice goes to onNumberKey, not onKana. The argument
                        // just before the composer is the t9Letters entry for this key's pad
                        // digit.
                        InfoPanelKt.KanaFlickButton_79Alwgo(
                            key, onNumberKey, keyBackground, keyContent, keyModifier, onKeyLongClick as Function0<*>,
                            highlighted, flickDistance, flickRadius, shiftSlideTargets,
                            CtrlShortcuts.t9Letters[padDigit], gapComposer, 1073741832, 0,
                        )
                        gapComposer.end(false)
                    }
                }
                // Closes the inner key group first and then the row node; this order must mirror
                // the order in which they were opened.
                gapComposer.end(false)
                gapComposer.end(true)
            }
            // Closes the group around the loop before the bottom row opens as the column's fourth
            // child.
            gapComposer.end(false)

            // Bottom row of the middle column
            val bottomRowModifier = SizeKt.fillMaxWidth(columnScope.weight(1.0f, companion, true), 1.0f)
            // The bottom row holds three weight-1 keys, each a third of the width: a first key
            // chosen by kanaMode and hasModifierKey, a second chosen by kanaMode, and the language
            // key.
            val bottomRowPolicy = RowKt.rowMeasurePolicy(rowArrangement, rowAlignment, gapComposer, 0)
            val bottomRowHash = gapComposer.compositeKeyHashCode.hashCode()
            val bottomRowLocals = gapComposer.currentCompositionLocalScope()
            val bottomRowMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, bottomRowModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, bottomRowPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, bottomRowLocals, setLocals)
            Updater.set_impl(gapComposer, bottomRowHash, setKeyHash)
            Updater.reconcile_impl(gapComposer, deactivatedAssertion)
            Updater.set_impl(gapComposer, bottomRowMaterialized, setModifier)
            // The first bottom key has three cases, checked in order. kanaMode gives the . key;
            // otherwise hasModifierKey gives the 小゛゜ key; otherwise the last entry of
            // japaneseKanaKeys becomes a flick key. When kanaMode is true, hasModifierKey is not
            // read.
            if (kanaMode) {
                gapComposer.startReplaceGroup(-1707573063)
                val decimalClickChanged = gapComposer.changed(onKana)
                var onDecimalClick = gapComposer.rememberedValue()
                if (decimalClickChanged || onDecimalClick === empty) {
                    // The decimal key's tap callback is built from onKana, and its long press
                    // below is built from onKanaStep.
                    onDecimalClick = KeyboardViewLambda1(6, onKana)
                    gapComposer.updateRememberedValue(onDecimalClick)
                }
                val decimalModifier = TestTagKt.testTag(rowScope.weight(1.0f, companion, true), "kana-decimal")
                val decimalLongClickChanged = gapComposer.changed(onKanaStep)
                var onDecimalLongClick = gapComposer.rememberedValue()
                if (decimalLongClickChanged || onDecimalLongClick === empty) {
                    onDecimalLongClick = KeyboardViewLambda1(7, onKanaStep)
                    gapComposer.updateRememberedValue(onDecimalLongClick)
                }
                KeyButtonKt.KeyButton_2E1btjA(
                    ".", onDecimalClick as Function0<*>, keyBackground, keyContent, decimalModifier, null,
                    onDecimalLongClick as Function0<*>, highlighted, flickDistance, flickRadius, false,
                    gapComposer, 6, 0, 585696,
                )
                gapComposer.end(false)
            } else if (hasModifierKey) {
                gapComposer.startReplaceGroup(-1394803255)
                val modifierKeyModifier = TestTagKt.testTag(rowScope.weight(1.0f, companion, true), "kana-modifier")
                val longPressMenuMargin = KeyboardKeyMetrics.LongPressMenuMargin
                val labelSize = KeyboardKeyMetrics.LabelSize
                val modifierKeyClickChanged = gapComposer.changed(onNumberKey)
                var onModifierKeyClick = gapComposer.rememberedValue()
                if (modifierKeyClickChanged || onModifierKeyClick === empty) {
                    // The modifier key's tap goes to onNumberKey, the same callback the kana flick
                    // keys commit through, while its long press goes to onKanaStep.
                    onModifierKeyClick = KeyboardViewLambda1(8, onNumberKey)
                    gapComposer.updateRememberedValue(onModifierKeyClick)
                }
                // Only this key passes an explicit label size, a TextUnit built from
                // KeyboardKeyMetrics.LabelSize; the other KeyButton_2E1btjA calls pass null in
                // that position.
                val labelFontSize = TextUnit(labelSize)
                val modifierKeyLongClickChanged = gapComposer.changed(onKanaStep)
                var onModifierKeyLongClick = gapComposer.rememberedValue()
                if (modifierKeyLongClickChanged || onModifierKeyLongClick === empty) {
                    onModifierKeyLongClick = KeyboardViewLambda1(9, onKanaStep)
                    gapComposer.updateRememberedValue(onModifierKeyLongClick)
                }
                // The label shows small-kana, dakuten and handakuten marks. This key uses keyColor
                // and keyLabelColor, like the side keys, instead of the grid's keyBackground and
                // keyContent.
                KeyButtonKt.KeyButton_2E1btjA(
                    "小゛゜", onModifierKeyClick as Function0<*>, keyColor, keyLabelColor, modifierKeyModifier,
                    labelFontSize, onModifierKeyLongClick as Function0<*>, highlighted, flickDistance, flickRadius,
                    false, gapComposer, 6, 0, 583648,
                )
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(-1707547883)
                // last() throws if the list is empty. This branch runs only when kanaMode is
                // false, and index 9 is read on that path too, so the list needs at least ten
                // entries.
                val punctuationKey = JapaneseKanaInputKt.japaneseKanaKeys.last()
                val punctuationModifier = TestTagKt.testTag(rowScope.weight(1.0f, companion, true), "kana-punctuation")
                val punctuationLongClickChanged = gapComposer.changed(onKanaStep)
                var onPunctuationLongClick = gapComposer.rememberedValue()
                if (punctuationLongClickChanged || onPunctuationLongClick === empty) {
                    onPunctuationLongClick = InfoPanelLambda3(12, onKanaStep)
                    gapComposer.updateRememberedValue(onPunctuationLongClick)
                }
                // The punctuation key passes null for slide targets and letters, like the operator
                // key.
                InfoPanelKt.KanaFlickButton_79Alwgo(
                    punctuationKey, onNumberKey, keyBackground, keyContent, punctuationModifier,
                    onPunctuationLongClick as Function0<*>, highlighted, flickDistance, flickRadius, null, null,
                    gapComposer, 8, 1536,
                )
                gapComposer.end(false)
            }
            // The second bottom key is 0 when kanaMode is true, and japaneseKanaKeys[9] tagged
            // kana-key:wa otherwise.
            if (kanaMode) {
                gapComposer.startReplaceGroup(-1707535911)
                val zeroClickChanged = gapComposer.changed(onKana)
                var onZeroClick = gapComposer.rememberedValue()
                if (zeroClickChanged || onZeroClick === empty) {
                    onZeroClick = InfoPanelLambda3(13, onKana)
                    gapComposer.updateRememberedValue(onZeroClick)
                }
                // The tag uses the same kana-digit: prefix that is passed for the grid digits.
                val zeroModifier = TestTagKt.testTag(rowScope.weight(1.0f, companion, true), "kana-digit:0")
                val zeroLongClickChanged = gapComposer.changed(onKanaStep)
                var onZeroLongClick = gapComposer.rememberedValue()
                if (zeroLongClickChanged || onZeroLongClick === empty) {
                    onZeroLongClick = InfoPanelLambda3(14, onKanaStep)
                    gapComposer.updateRememberedValue(onZeroLongClick)
                }
                KeyButtonKt.KeyButton_2E1btjA(
                    "0", onZeroClick as Function0<*>, keyBackground, keyContent, zeroModifier, null,
                    onZeroLongClick as Function0<*>, highlighted, flickDistance, flickRadius, false,
                    gapComposer, 6, 0, 585696,
                )
                gapComposer.end(false)
            } else {
                gapComposer.startReplaceGroup(-1707525144)
                // Index 9 is the first entry after the nine grid keys.
                val waKey = JapaneseKanaInputKt.japaneseKanaKeys[9]
                val waModifier = TestTagKt.testTag(rowScope.weight(1.0f, companion, true), "kana-key:wa")
                val waLongClickChanged = gapComposer.changed(onKanaStep)
                var onWaLongClick = gapComposer.rememberedValue()
                if (waLongClickChanged || onWaLongClick === empty) {
                    onWaLongClick = InfoPanelLambda3(15, onKanaStep)
                    gapComposer.updateRememberedValue(onWaLongClick)
                }
                InfoPanelKt.KanaFlickButton_79Alwgo(
                    waKey, onNumberKey, keyBackground, keyContent, waModifier, onWaLongClick as Function0<*>,
                    highlighted, flickDistance, flickRadius, null, null, gapComposer, 8, 1536,
                )
                gapComposer.end(false)
            }
            // The language key comes last in the bottom row. Its painter, its tap (onKana) and its
            // long press (onKanaStep) follow the same remember pattern as the other keys.
            val languagePainter = PathParserKt.rememberVectorPainter(MathKt.getLanguage(), gapComposer)
            val languageModifier = TestTagKt.testTag(rowScope.weight(1.0f, companion, true), "kana-language")
            val languageClickChanged = gapComposer.changed(onKana)
            var onLanguageClick = gapComposer.rememberedValue()
            if (languageClickChanged || onLanguageClick === empty) {
                onLanguageClick = InfoPanelLambda3(16, onKana)
                gapComposer.updateRememberedValue(onLanguageClick)
            }
            val languageLongClickChanged = gapComposer.changed(onKanaStep)
            var onLanguageLongClick = gapComposer.rememberedValue()
            if (languageLongClickChanged || onLanguageLongClick === empty) {
                onLanguageLongClick = InfoPanelLambda3(17, onKanaStep)
                gapComposer.updateRememberedValue(onLanguageLongClick)
            }
            // LanguageKeyButton_lqy7lVA takes keyColor and keyLabelColor, passes 0.0f for flick
            // distance and radius, and receives highlighted like every other key.
            GlassTextHaloKt.LanguageKeyButton_lqy7lVA(
                onLanguageClick as Function0<*>, keyColor, languageModifier, null, languagePainter, 0L, keyLabelColor,
                null, 0L, 0L, null, null, null, null, null, null, onLanguageLongClick as Function0<*>, null, null,
                null, highlighted, 0.0f, 0.0f, null, gapComposer, 32768, 0, 62652328,
            )
            // Closes the bottom row node; the end(true) on the following line closes the middle
            // column.
            gapComposer.end(true)
            gapComposer.end(true)

            // Right column: delete, cursor-right, space and enter keys
            val rightColumnModifier = SizeKt.fillMaxHeight(rowScope.weight(1.0f, companion, true), 1.0f)
            // The right column stacks four weight-1 keys (delete, right arrow, space and enter),
            // each taking a quarter of the height.
            val rightColumnPolicy = ColumnKt.columnMeasurePolicy(columnArrangement, columnAlignment, gapComposer, 0)
            val rightColumnHash = gapComposer.compositeKeyHashCode.hashCode()
            val rightColumnLocals = gapComposer.currentCompositionLocalScope()
            val rightColumnMaterialized = ZIndexModifierKt.materializeModifier(gapComposer, rightColumnModifier)
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(constructor)
            } else {
                gapComposer.useNode()
            }
            Updater.set_impl(gapComposer, rightColumnPolicy, setMeasurePolicy)
            Updater.set_impl(gapComposer, rightColumnLocals, setLocals)
            `CameraState$Type$EnumUnboxingLocalUtility`.m(rightColumnHash, gapComposer, setKeyHash, gapComposer, deactivatedAssertion)
            Updater.set_impl(gapComposer, rightColumnMaterialized, setModifier)
            val backspacePainter = PathParserKt.rememberVectorPainter(Logger.getBackspace(), gapComposer)
            val deleteModifier = TestTagKt.testTag(columnScope.weight(1.0f, companion, true), "kana-delete")
            // The delete tap and swipe capture targets as well as onKana, so a new targets object
            // rebuilds them. The long press and the two vertical swipes depend only on their own
            // callback.
            val deleteClickChanged = gapComposer.changedInstance(targets) or gapComposer.changed(onKana)
            var onDeleteClick = gapComposer.rememberedValue()
            if (deleteClickChanged || onDeleteClick === empty) {
                onDeleteClick = KeyboardLayoutLambda81(targets, onKana, 1)
                gapComposer.updateRememberedValue(onDeleteClick)
            }
            val deleteSwipeChanged = gapComposer.changedInstance(targets) or gapComposer.changed(onKana)
            var onDeleteSwipe = gapComposer.rememberedValue()
            if (deleteSwipeChanged || onDeleteSwipe === empty) {
                onDeleteSwipe = KeyboardLayoutLambda81(targets, onKana, 2)
                gapComposer.updateRememberedValue(onDeleteSwipe)
            }
            val deleteLongClickChanged = gapComposer.changed(onKanaStep)
            var onDeleteLongClick = gapComposer.rememberedValue()
            if (deleteLongClickChanged || onDeleteLongClick === empty) {
                onDeleteLongClick = InfoPanelLambda3(18, onKanaStep)
                gapComposer.updateRememberedValue(onDeleteLongClick)
            }
            val deleteSwipeUpChanged = gapComposer.changed(onKana)
            var onDeleteSwipeUp = gapComposer.rememberedValue()
            if (deleteSwipeUpChanged || onDeleteSwipeUp === empty) {
                onDeleteSwipeUp = InfoPanelLambda3(19, onKana)
                gapComposer.updateRememberedValue(onDeleteSwipeUp)
            }
            val deleteSwipeDownChanged = gapComposer.changed(onKana)
            var onDeleteSwipeDown = gapComposer.rememberedValue()
            if (deleteSwipeDownChanged || onDeleteSwipeDown === empty) {
                onDeleteSwipeDown = InfoPanelLambda3(20, onKana)
                gapComposer.updateRememberedValue(onDeleteSwipeDown)
            }
            // The hint texts 上滑清空 (swipe up to clear) and 下滑撤回 (swipe down to undo) sit beside the
            // swipe-up and swipe-down callbacks built from onKana. Unlike the arrow keys, the
            // delete key passes flickDistance, flickRadius and true flags.
            KeyButtonKt.SwipeableIconKeyButton_gQLfoAs(
                backspacePainter, onDeleteClick as Function0<*>, keyColor, keyLabelColor, deleteModifier, 0.0f, null,
                null, onDeleteSwipe as Function0<*>, onDeleteLongClick as Function0<*>, null, "上滑清空", "下滑撤回",
                onDeleteSwipeUp as Function0<*>, onDeleteSwipeDown as Function0<*>, null, highlighted, flickDistance,
                flickRadius, null, 2, 3, true, true, false, null, gapComposer, 8, 3456, 224640, 203622880,
            )
            // The right arrow mirrors the left one: JapaneseKanaKeyboardLayoutLambda23 is built
            // with 0 here and 1 on the left, and both capture onKanaStep and onKana.
            val rightPainter = PathParserKt.rememberVectorPainter(RequestsKt.getKeyboardArrowRight(), gapComposer)
            val rightModifier = TestTagKt.testTag(columnScope.weight(1.0f, companion, true), "kana-right")
            val rightClickChanged = gapComposer.changed(onKana)
            var onRightClick = gapComposer.rememberedValue()
            if (rightClickChanged || onRightClick === empty) {
                onRightClick = InfoPanelLambda3(21, onKana)
                gapComposer.updateRememberedValue(onRightClick)
            }
            val rightSwipeChanged = gapComposer.changed(onKanaStep) or gapComposer.changed(onKana)
            var onRightSwipe = gapComposer.rememberedValue()
            if (rightSwipeChanged || onRightSwipe === empty) {
                onRightSwipe = JapaneseKanaKeyboardLayoutLambda23(onKanaStep, onKana, 0)
                gapComposer.updateRememberedValue(onRightSwipe)
            }
            val rightLongClickChanged = gapComposer.changed(onKanaStep)
            var onRightLongClick = gapComposer.rememberedValue()
            if (rightLongClickChanged || onRightLongClick === empty) {
                onRightLongClick = InfoPanelLambda3(22, onKanaStep)
                gapComposer.updateRememberedValue(onRightLongClick)
            }
            KeyButtonKt.SwipeableIconKeyButton_gQLfoAs(
                rightPainter, onRightClick as Function0<*>, keyColor, keyLabelColor, rightModifier, 0.0f, null, null,
                onRightSwipe as Function0<*>, onRightLongClick as Function0<*>, null, null, null, null, null, null,
                highlighted, 0.0f, 0.0f, null, 0, 0, false, false, false, null, gapComposer, 8, 0, 0, 268171744,
            )
            val spaceClickChanged = gapComposer.changed(onKana)
            var onSpaceClick = gapComposer.rememberedValue()
            if (spaceClickChanged || onSpaceClick === empty) {
                onSpaceClick = InfoPanelLambda3(23, onKana)
                gapComposer.updateRememberedValue(onSpaceClick)
            }
            val spaceModifier = TestTagKt.testTag(columnScope.weight(1.0f, companion, true), "kana-space")
            val spaceLongClickChanged = gapComposer.changed(onKanaStep)
            var onSpaceLongClick = gapComposer.rememberedValue()
            if (spaceLongClickChanged || onSpaceLongClick === empty) {
                onSpaceLongClick = InfoPanelLambda3(24, onKanaStep)
                gapComposer.updateRememberedValue(onSpaceLongClick)
            }
            // The space key is labeled 日本語 and uses the grid colors keyBackground and keyContent.
            ToolPanelKt.SpaceKeyButton_CfZbbuk(
                onSpaceClick as Function0<*>, keyBackground, keyContent, "日本語", spaceModifier,
                onSpaceLongClick as Function0<*>, null, false, false, false, null, highlighted, flickDistance,
                flickRadius, 0L, null, null, false, null, gapComposer, 3072, 0, 509888,
            )
            // Identity token of the enter key for ctrl hover/lock tracking
            var enterKeyToken = gapComposer.rememberedValue()
            // The token is created once with Any() and never replaced while the slot lives, so its
            // identity stays fixed. After the first run, changedInstance on it is false, and only
            // a change to targets or space rebuilds the enter-key callbacks.
            if (enterKeyToken === empty) {
                enterKeyToken = Any()
                gapComposer.updateRememberedValue(enterKeyToken)
            }
            var enterBoundsValue = gapComposer.rememberedValue()
            // The enter key's bounds start at Rect.Zero and are held in state. The positioning
            // callback and the side effect below both capture this one state object.
            if (enterBoundsValue === empty) {
                enterBoundsValue = Updater.`mutableStateOf$default`(Rect.Zero)
                gapComposer.updateRememberedValue(enterBoundsValue)
            }
            // The cast to MutableState lets the same bounds state be handed to the side effect and
            // the positioning callback.
            val enterBounds = enterBoundsValue as MutableState<*>
            val disposeChanged = gapComposer.changedInstance(targets) or gapComposer.changedInstance(enterKeyToken)
            var onDispose = gapComposer.rememberedValue()
            if (disposeChanged || onDispose === empty) {
                onDispose = KeyButtonLambda14(targets, enterKeyToken, 1)
                gapComposer.updateRememberedValue(onDispose)
            }
            // The DisposableEffect is keyed on targets. When a different targets object arrives,
            // the previous effect is disposed and a new one starts; the effect is also disposed
            // when this layout leaves composition.
            Updater.DisposableEffect(targets, onDispose as Function1<*, *>, gapComposer)
            val sideEffectChanged = gapComposer.changedInstance(targets) or gapComposer.changedInstance(enterKeyToken)
            var enterSideEffect = gapComposer.rememberedValue()
            if (sideEffectChanged || enterSideEffect === empty) {
                enterSideEffect = T9KeyboardLayoutLambda69(targets, enterKeyToken, enterBounds, 1)
                gapComposer.updateRememberedValue(enterSideEffect)
            }
            // SideEffect runs after every successful composition, so the effect built from
            // targets, the token and the bounds state is applied on each run, not only when they
            // change.
            Updater.SideEffect(enterSideEffect as Function0<*>, gapComposer)
            val ctrlFaces = targets.ctrlFaces
            val enterKeyColors = ActionKeyButtonKt.LocalEnterKeyColors
            // When targets.ctrlFaces is true, the key shows 发送 (send) instead of enterLabel.
            // ctrlFaces is read during composition.
            val enterText = if (ctrlFaces) "发送" else enterLabel
            val enterClickChanged = gapComposer.changedInstance(targets) or gapComposer.changed(onKana)
            var onEnterClick = gapComposer.rememberedValue()
            if (enterClickChanged || onEnterClick === empty) {
                // The enter tap reuses KeyboardLayoutLambda81 from the delete key, built here with
                // 3 (the delete key uses 1 and 2) and capturing targets and onKana.
                onEnterClick = KeyboardLayoutLambda81(targets, onKana, 3)
                gapComposer.updateRememberedValue(onEnterClick)
            }
            val enterModifier = TestTagKt.testTag(columnScope.weight(1.0f, companion, true), "kana-enter")
            // The positioning callback depends on space, targets and the token, and also receives
            // the bounds state. Attached through onGloballyPositioned, it runs whenever the enter
            // key is placed.
            val enterPositionChanged = gapComposer.changedInstance(space) or gapComposer.changedInstance(targets) or
                gapComposer.changedInstance(enterKeyToken)
            var onEnterPositioned = gapComposer.rememberedValue()
            if (enterPositionChanged || onEnterPositioned === empty) {
                onEnterPositioned = T9KeyboardLayoutLambda71(space, targets, enterKeyToken, enterBounds, 1)
                gapComposer.updateRememberedValue(onEnterPositioned)
            }
            val positionedEnterModifier = RulerKt.onGloballyPositioned(enterModifier, onEnterPositioned as Function1<*, *>)
            val enterLongClickChanged = gapComposer.changed(onKanaStep)
            var onEnterLongClick = gapComposer.rememberedValue()
            if (enterLongClickChanged || onEnterLongClick === empty) {
                onEnterLongClick = InfoPanelLambda3(25, onKanaStep)
                gapComposer.updateRememberedValue(onEnterLongClick)
            }
            // The enter key uses keyColor and keyLabelColor, and its modifier carries both the
            // test tag and the positioning callback.
            ActionKeyButtonKt.ActionKeyButton_7nELLok(
                enterText, onEnterClick as Function0<*>, keyColor, keyLabelColor, positionedEnterModifier,
                onEnterLongClick as Function0<*>, null, 0L, highlighted, flickDistance, flickRadius, null,
                gapComposer, 0, 0, 2240,
            )
            // Closes the right column node; the next end(true) closes the row, so only the box
            // stays open.
            gapComposer.end(true)
            gapComposer.end(true)
            // The overlay line is emitted after the row inside the box, so it is drawn above the
            // keys. It exists only while onShift is non-null.
            if (onShift != null) {
                gapComposer.startReplaceGroup(1546721200)
                val lineChanged = gapComposer.changedInstance(targets)
                var onLineTargets = gapComposer.rememberedValue()
                if (lineChanged || onLineTargets === empty) {
                    onLineTargets = KeyButtonLambda11(targets, 1)
                    gapComposer.updateRememberedValue(onLineTargets)
                }
                // matchParentSize sizes the line to the box after the row has been measured,
                // without changing the box's own size.
                val lineModifier = BoxScopeInstance.INSTANCE.matchParentSize(companion)
                ShiftSlideLineKt.ShiftSlideLine_FNF3uiM(
                    targets, onLineTargets as Function0<*>, shiftSlideSize, lineModifier, gapComposer, 8,
                )
                gapComposer.end(false)
            } else {
                // An empty group in the null case keeps a group at the same position in both
                // branches of the onShift check.
                gapComposer.startReplaceGroup(703832266)
                gapComposer.end(false)
            }
            // Closes the outer box node opened at the start of the body.
            gapComposer.end(true)
        } else {
            // Nothing relevant changed, so the composer keeps the previous output for this whole
            // group without running the body.
            gapComposer.skipToGroupEnd()
        }
    }
}
