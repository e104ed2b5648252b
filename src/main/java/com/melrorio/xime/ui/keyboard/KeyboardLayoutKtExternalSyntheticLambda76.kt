/*
 * Lays out one split keyboard row inside a BoxWithConstraints scope. It turns the box width, key
 * weights and inset limits into a key width per weight unit.
 * SplitKeyboardGeometry.homeRowWithRightG then produces the final keys, gap, end inset and mirror
 * index, which are emitted inside one horizontal layout node. For each key it resolves swipe,
 * long-press and label values from KeysConfigHelper and composition locals, remembers the tap,
 * press, release, swipe-down and bubble callbacks, and passes all of it to
 * KeyboardLayoutKt$$ExternalSyntheticLambda105 as that key's content. A split gap spacer goes
 * before the key at the gap index, or after the last key when that index equals the key count.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp

import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda24`
import com.melrorio.xime.keyboard.GestureAction
import com.melrorio.xime.rime.MergedLetterInput
import com.melrorio.xime.settings.DisplayMode
import com.melrorio.xime.settings.KeysConfigHelper

/**
 * The constructor fields are captured once and read on every composition; f$9 is the second
 * argument to every KeysConfigHelper lookup, and f$12 forces uppercase labels and also feeds the
 * tap value and the long-press label choice.
 */
class `KeyboardLayoutKt$$ExternalSyntheticLambda76`(
    @JvmField val `f$0`: List<Float>,
    @JvmField val `f$1`: Float,
    @JvmField val `f$2`: Float,
    @JvmField val `f$3`: Int,
    @JvmField val `f$4`: List<String>,
    @JvmField val `f$5`: Float,
    @JvmField val `f$6`: Boolean,
    @JvmField val `f$7`: Boolean,
    @JvmField val `f$8`: Int,
    @JvmField val `f$9`: Boolean,
    @JvmField val `f$10`: Boolean,
    @JvmField val `f$11`: Boolean,
    @JvmField val `f$12`: Boolean,
    @JvmField val `f$13`: Function1<*, *>,
    @JvmField val `f$14`: Function1<*, *>,
    @JvmField val `f$15`: Function1<*, *>,
    @JvmField val `f$16`: Function2<*, *, *>,
    @JvmField val `f$17`: Function1<*, *>,
    @JvmField val `f$18`: KeyboardRowConfig,
    @JvmField val `f$19`: Boolean,
    @JvmField val `f$20`: Boolean,
    @JvmField val `f$21`: Function2<*, *, *>,
) : Function3<BoxWithConstraintsScopeImpl, Composer, Int, Unit> {

    override fun invoke(scope: BoxWithConstraintsScopeImpl, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller left the scope's bits unknown (both 2 and 4 clear), the composer is
        // asked: 4 marks the scope as changed, 2 as unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or if ((composer as GapComposer).changed(scope)) 4 else 2
        }
        // The body can be skipped only when the masked bits equal exactly 18, that is scope
        // unchanged (2) plus bit 16 with bit 1 clear; any other value makes it run, for example 20
        // for a changed scope, which masks to 16.
        val shouldRun = (dirty and 0x13) != 18
        val gapComposer = composer as GapComposer
        if (gapComposer.shouldExecute(dirty and 1, shouldRun)) {
            val weights = `f$0`
            var totalWeight = weights.sum()
            // Weights summing below 1 are raised to 1 so the per-unit width stays bounded; weights
            // [0.2, 0.3] divide by 1 rather than 0.5, so those keys fill only half the remaining
            // width.
            if (totalWeight < 1.0f) {
                totalWeight = 1.0f
            }
            val leadingLimit = Dp(`f$1`)
            // Each side inset is a quarter of the box width capped by its own limit: at 400 dp
            // wide with f$1 = 24, min(100, 24) gives 24; the trailing inset uses f$2 the same way.
            val leadingWidth = (scope.maxWidth / 4.0f).coerceAtMost(leadingLimit).value
            val trailingLimit = Dp(`f$2`)
            val trailingWidth = (scope.maxWidth / 4.0f).coerceAtMost(trailingLimit).value
            val gapIndex = `f$3`
            val rowKeys = `f$4`
            // A gap exists only for an index from 0 through the key count, and it is then the full
            // width capped by f$5; any other index, such as -1, gives a gap of 0.
            val gapWidth = if (gapIndex >= 0 && gapIndex <= rowKeys.size) {
                scope.maxWidth.coerceAtMost(Dp(`f$5`)).value
            } else {
                0.0f
            }
            // Width left after the insets and the gap, per unit of key weight.
            val keyWidth = (scope.maxWidth.value - leadingWidth - trailingWidth - gapWidth) / totalWeight
            // The third argument is true only when f$6 is set and f$7 is not; keyWidth already
            // excludes both insets and the gap, so 400 dp with insets 24 and 24, a 16 dp gap and
            // total weight 10 gives (400 - 24 - 24 - 16) / 10 = 33.6 dp per weight unit.
            val row = SplitKeyboardGeometry.homeRowWithRightG(
                rowKeys, gapIndex, `f$6` && !`f$7`, gapWidth, trailingWidth, keyWidth
            )
            val keys = row.keys
            val gap = row.gap
            val endInset = row.endInset
            // This is read once per row, so every key except the mirrored one receives the same
            // geometry below.
            val geometry = gapComposer.consume(LocalLetterGeometry)
            val modifier = Modifier.fillMaxWidth(1.0f)
            val measurePolicy = rowMeasurePolicy(Arrangement.Start, Alignment.Top, gapComposer, 0)
            val compositeKeyHash = gapComposer.compositeKeyHashCode.hashCode()
            val localMap = gapComposer.currentCompositionLocalScope()
            val materialized = gapComposer.materializeModifier(modifier)
            val factory = ComposeUiNode.Constructor
            // On the first composition a new ComposeUiNode is created; later passes reuse the
            // existing one, and the Updater setters write only values that differ from the last
            // pass.
            gapComposer.startReusableNode()
            if (gapComposer.inserting) {
                gapComposer.createNode(factory)
            } else {
                gapComposer.useNode()
            }
            Updater<ComposeUiNode>(gapComposer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater<ComposeUiNode>(gapComposer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater<ComposeUiNode>(gapComposer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater<ComposeUiNode>(gapComposer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            Updater<ComposeUiNode>(gapComposer).set(materialized, ComposeUiNode.SetModifier)
            gapComposer.startReplaceGroup(-1101507102)
            keys.forEachIndexed { index, key ->
                // The split gap sits before the key at the gap index.
                if (index == gapIndex) {
                    // Each branch opens its own group so the composer can tell whether the spacer
                    // was emitted; the group closes right after.
                    gapComposer.startReplaceGroup(-1385551943)
                    SplitGapSpacer_ziNgDLE(`f$8`, gap, gapComposer, 0)
                } else {
                    gapComposer.startReplaceGroup(-2406519)
                }
                gapComposer.end(false)
                // A non-null first corner label takes priority over the configured swipe-up label
                // and forces BOTH display.
                val cornerLabels = letterSwipeCornerLabels(key, gapComposer)
                val cornerUp = cornerLabels.first
                val cornerDown = cornerLabels.second
                var swipeUpLabel = if (cornerUp == null) {
                    KeysConfigHelper.getSwipeUpLabel(key, `f$9`)
                } else {
                    cornerUp
                }
                // With f$10 off, no swipe-up label is kept, whatever its source.
                if (!`f$10`) {
                    swipeUpLabel = null
                }
                val swipeUpAction = KeysConfigHelper.getKeyGesture(key, `f$9`)?.swipeUp?.action
                val swipeUpDisplay = if (cornerUp != null) {
                    DisplayMode.BOTH
                } else {
                    KeysConfigHelper.getKeyGesture(key, `f$9`)?.swipeUp?.display ?: DisplayMode.BOTH
                }
                // The shown text is empty when the display is BUBBLE or f$10 is off; otherwise it
                // is the label chosen above.
                val shownSwipeUp = if (swipeUpDisplay != DisplayMode.BUBBLE && `f$10`) swipeUpLabel else ""
                val swipeUpCommitValue = KeysConfigHelper.getSwipeUpCommitValue(key, `f$9`)
                val swipeDown = KeysConfigHelper.getKeyGesture(key, `f$9`)?.swipeDown
                // An empty swipe-down label counts as none, which also stops a swipe-down handler
                // from being built below.
                val swipeDownLabel = swipeDown?.label?.takeIf { it.length > 0 }
                val swipeDownAction = swipeDown?.action
                val swipeDownValue = swipeDown?.value
                val swipeDownDisplay = swipeDown?.display ?: DisplayMode.BOTH
                // The swipe-down text is hidden when the display is KEY or f$11 is off.
                val shownSwipeDown = if (swipeDownDisplay != DisplayMode.KEY && `f$11`) swipeDownLabel else null
                val longPress = KeysConfigHelper.getKeyGesture(key, `f$9`)?.longPress
                gapComposer.startReplaceGroup(-1101464517)
                // Without a long-press gesture the display defaults to "key". When the letter is
                // not allowed a menu it becomes null and is then folded back to "key", so bubbles
                // appear only for an allowed key whose gesture says "bubble".
                var longPressDisplay: String? = if (longPress != null) longPress.display else "key"
                // The menu counts as enabled when the preference is on or the long-press letter
                // string for f$9 is non-empty.
                if (!letterLongPressMenuAllowed(
                        key,
                        gapComposer.consume(LocalKeyboardInputPreferences).letterLongPressMenu
                            || KeysConfigHelper.longPressLetters(`f$9`).length > 0
                    )
                ) {
                    longPressDisplay = null
                }
                gapComposer.end(false)
                if (longPressDisplay == null) {
                    longPressDisplay = "key"
                }
                // Labels are mapped through longPressShownLabel and empty ones are dropped; a
                // result with no labels left becomes null rather than an empty list.
                val bubbleLabels = if (longPressDisplay == "bubble" && longPress != null) {
                    longPress.values
                        .map { longPressShownLabel(it.label, KeysConfigHelper.longPressLetters(`f$9`), `f$12`) }
                        .filter { it.length > 0 }
                        .ifEmpty { null }
                } else {
                    null
                }
                val bubbleDefs = if (longPressDisplay == "bubble" && longPress != null) {
                    // The map is keyed by the same shown label so a selected bubble can be traced
                    // back to its value; if two values show the same label, the later one wins.
                    longPress.values.associateBy {
                        longPressShownLabel(it.label, KeysConfigHelper.longPressLetters(`f$9`), `f$12`)
                    }
                } else {
                    null
                }
                val keyCommitValue = KeysConfigHelper.getKeyCommitValue(key, `f$9`)
                val tapValue = MergedLetterInput.tapValue(
                    key, keyCommitValue, gapComposer.consume(LocalFourteenKeyLayout), `f$12`
                )
                // Two nested groups are opened here: the inner one closes after semicolonKeyLabel
                // and the outer one after the L override.
                gapComposer.startReplaceGroup(-1101424816)
                gapComposer.startReplaceGroup(-1101426366)
                val uppercase: Boolean
                // f$12 forces uppercase labels; the uppercase preference is read only otherwise,
                // and each branch has its own group.
                if (`f$12`) {
                    gapComposer.startReplaceGroup(177165)
                    gapComposer.end(false)
                    uppercase = true
                } else {
                    gapComposer.startReplaceGroup(-1385466005)
                    uppercase = gapComposer.consume(LocalKeyboardInputPreferences).uppercaseKeyLabels
                    gapComposer.end(false)
                }
                var keyLabel = semicolonKeyLabel(
                    key, `f$9`, KeysConfigHelper.getKeyDisplayLabel(key, `f$9`, uppercase), gapComposer
                )
                gapComposer.end(false)
                // The L key shows the long vowel mark when that option is on.
                if (gapComposer.consume(LocalLongVowelOnL) && key.equals("l", ignoreCase = true)) {
                    keyLabel = "\u30fc"
                }
                gapComposer.end(false)
                // Each callback is rebuilt only when one of its inputs changed or its slot is
                // still empty. These remember calls must run in the same order on every pass,
                // because remembered slots are matched by position.
                val tapChanged = gapComposer.changed(key) or gapComposer.changed(tapValue) or
                    gapComposer.changed(`f$13`)
                var tapCallback = gapComposer.rememberedValue()
                if (tapChanged || tapCallback === Composer.Empty) {
                    // Tap wraps tapValue with f$13, while press and release below wrap the raw key
                    // with f$14 and f$15.
                    tapCallback = `CustomLayoutActivityKt$$ExternalSyntheticLambda24`(tapValue, 27, `f$13`)
                    gapComposer.updateRememberedValue(tapCallback)
                }
                val onTap = tapCallback as Function0<*>
                val pressChanged = gapComposer.changed(key) or gapComposer.changed(`f$14`)
                var pressCallback = gapComposer.rememberedValue()
                if (pressChanged || pressCallback === Composer.Empty) {
                    pressCallback = `CustomLayoutActivityKt$$ExternalSyntheticLambda24`(key, 28, `f$14`)
                    gapComposer.updateRememberedValue(pressCallback)
                }
                val onPress = pressCallback as Function0<*>
                val releaseChanged = gapComposer.changed(key) or gapComposer.changed(`f$15`)
                var releaseCallback = gapComposer.rememberedValue()
                if (releaseChanged || releaseCallback === Composer.Empty) {
                    releaseCallback = `CustomLayoutActivityKt$$ExternalSyntheticLambda24`(key, 29, `f$15`)
                    gapComposer.updateRememberedValue(releaseCallback)
                }
                val onRelease = releaseCallback as Function0<*>
                val onSwipeDown: Function1<*, *>?
                if (swipeDownAction != null && swipeDownAction != GestureAction.NONE && swipeDownLabel != null) {
                    gapComposer.startReplaceGroup(842126)
                    val handlersChanged = gapComposer.changed(key) or gapComposer.changed(`f$13`) or
                        gapComposer.changed(`f$16`) or gapComposer.changed(`f$17`)
                    // The handler is rebuilt when the action ordinal, its value or label, the key
                    // or any of the three handlers changes.
                    val swipeDownChanged = gapComposer.changed(swipeDownAction.ordinal) or handlersChanged or
                        gapComposer.changed(swipeDownValue) or gapComposer.changed(swipeDownLabel)
                    var swipeDownCallback = gapComposer.rememberedValue()
                    if (swipeDownChanged || swipeDownCallback === Composer.Empty) {
                        swipeDownCallback = `KeyboardLayoutKt$$ExternalSyntheticLambda24`(
                            swipeDownAction, `f$17`, `f$13`, swipeDownValue, swipeDownLabel, `f$16`, 1
                        )
                        gapComposer.updateRememberedValue(swipeDownCallback)
                    }
                    onSwipeDown = swipeDownCallback as Function1<*, *>
                    gapComposer.end(false)
                } else {
                    gapComposer.startReplaceGroup(1519940)
                    gapComposer.end(false)
                    onSwipeDown = null
                }
                // The bubble callback is built even when bubbleDefs is null, and it is rebuilt
                // when the definitions map or any handler changes.
                val bubbleChanged = gapComposer.changed(key) or gapComposer.changed(bubbleDefs) or
                    gapComposer.changed(`f$16`) or gapComposer.changed(`f$17`) or gapComposer.changed(`f$13`)
                var bubbleCallback = gapComposer.rememberedValue()
                if (bubbleChanged || bubbleCallback === Composer.Empty) {
                    bubbleCallback = `KeyboardLayoutKt$$ExternalSyntheticLambda25`(
                        bubbleDefs, `f$16`, `f$17`, `f$13`, `f$9`, 1
                    )
                    gapComposer.updateRememberedValue(bubbleCallback)
                }
                val onBubbleSelect = bubbleCallback as Function1<*, *>
                // The key at row.mirrorIndex sees a null LocalLetterGeometry while the other keys
                // see the geometry read above; the key content receives the computed labels,
                // widths and callbacks.
                CompositionLocalProvider(
                    LocalLetterGeometry provides (if (index == row.mirrorIndex) null else geometry),
                    rememberComposableLambda(
                        751683673,
                        `KeyboardLayoutKt$$ExternalSyntheticLambda105`(
                            `f$9`, `f$12`, key, `f$18`, keyWidth, weights, index, `f$7`, `f$19`, leadingWidth,
                            keys, endInset, row, `f$20`, swipeUpCommitValue, swipeUpAction, swipeDownLabel,
                            swipeDownAction, cornerDown, swipeDownDisplay, `f$11`, `f$17`, `f$13`, `f$16`,
                            bubbleLabels, keyLabel, onTap, swipeUpLabel, shownSwipeDown, shownSwipeUp,
                            onSwipeDown, `f$21`, onPress, onRelease, onBubbleSelect
                        ),
                        gapComposer
                    ),
                    gapComposer,
                    56
                )
            }
            gapComposer.end(false)
            // An index equal to the key count puts the gap after the last key, because the loop
            // never reaches that index.
            if (gapIndex == keys.size) {
                gapComposer.startReplaceGroup(-1101258381)
                SplitGapSpacer_ziNgDLE(`f$8`, gap, gapComposer, 0)
            } else {
                gapComposer.startReplaceGroup(220759311)
            }
            gapComposer.end(false)
            // This closes the layout node opened by startReusableNode; true marks the group as a
            // node group.
            gapComposer.end(true)
        } else {
            // When skipped, the row emitted on the previous pass stays as it was.
            gapComposer.skipToGroupEnd()
        }
    }
}
