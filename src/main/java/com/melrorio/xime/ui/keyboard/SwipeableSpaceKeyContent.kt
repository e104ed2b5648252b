/*
 * Builds the swipeable space-and-punctuation key of a keyboard row and hands it to
 * SwipeableKeyButton_up5xLz4. When invoke runs, it derives labels and flags from the key, the
 * preferences and the punctuation setting. It then remembers one callback per gesture, so each
 * keeps its identity across recompositions until the lambdas or objects it captures change.
 * Optional callbacks live in replace groups with a separate key per branch, while the four
 * unconditional ones are remembered in a fixed order after them.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.internal.throwIllegalArgumentException
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag

import com.melrorio.xime.settings.ButtonLayout
import com.melrorio.xime.settings.KeysConfigHelper

class SwipeableSpaceKeyContent(
    val useDefaultLayout: Boolean,
    val preferences: KeyboardInputPreferences,
    val punctuationEnabled: Boolean,
    val key: SpacePunctuationKey,
    val testTagValue: String,
    val onPrimarySwipe: (String) -> Unit,
    val onAlternateSwipe: (String) -> Unit,
    val keyColor: Long,
    val textColor: Long,
    val bounds: LiveBounds,
    val controller: SwipeBubbleController,
    val onSwipeUp: (String) -> Unit,
    val onSwipeDown: (String) -> Unit,
    val showSecondary: Boolean,
    val minSize: Float,
    val maxSize: Float,
    val primaryState: MutableState<Boolean>,
    val secondaryState: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        val gapComposer = composer as GapComposer
        // Only the low two bits of changed are examined: a 2 there (for example changed = 6) lets
        // the body be skipped, while any other value (changed = 7 gives 3) makes it run.
        if (gapComposer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val buttonLayout: ButtonLayout = KeysConfigHelper.getButtonLayout(useDefaultLayout)
            val bottomPunctuationSwipeUp = preferences.bottomPunctuationSwipeUp
            // silent is true only when the bottom punctuation swipe-up preference and
            // punctuationEnabled are both off; either one being on makes it false.
            val silent = !bottomPunctuationSwipeUp && !punctuationEnabled
            val primary = key.primary
            val alternate = key.alternate
            // The weight is fixed at 1.0f, so the positive check always passes and the clamp to
            // Float.MAX_VALUE leaves it at 1.0f.
            val weight = 1.0f
            if (!(weight > 0.0f)) {
                throwIllegalArgumentException("invalid weight; must be greater than zero")
            }
            val modifier = LayoutWeightElement(if (weight > Float.MAX_VALUE) Float.MAX_VALUE else weight, true)
                .testTag(testTagValue)
            // An empty alternate becomes null, so the button gets no alternate label at all rather
            // than an empty one.
            val alternateLabel = if (alternate.isEmpty()) null else alternate

            // Committing the alternate symbol is only offered when the key has one
            val onAlternateCommit: ((String) -> Unit)?
            if (alternate.isEmpty()) {
                // Each branch opens its own replace group with a distinct key, so toggling
                // alternate between empty and non-empty never reads the other branch's remembered
                // slot; the empty branch opens and closes the group at once.
                gapComposer.startReplaceGroup(560840497)
                gapComposer.end(false)
                onAlternateCommit = null
            } else {
                gapComposer.startReplaceGroup(560851565)
                val invalid = gapComposer.changed(onPrimarySwipe) or gapComposer.changedInstance(key)
                var remembered = gapComposer.rememberedValue()
                if (invalid || remembered === Composer.Empty) {
                    // The String argument is ignored: the callback commits key.alternate through
                    // onPrimarySwipe, reading it when the gesture fires, and is rebuilt when
                    // onPrimarySwipe differs by equality or key is another instance.
                    remembered = { _: String -> onPrimarySwipe(key.alternate) }
                    gapComposer.updateRememberedValue(remembered)
                }
                onAlternateCommit = remembered as (String) -> Unit
                gapComposer.end(false)
            }

            val separatorLabel = if (punctuationEnabled) "'" else null
            // Reading primaryState.value here makes this composition re-run when that state
            // changes; the hint is shown only when punctuation is on and the state is true.
            val separatorHint = if (punctuationEnabled && primaryState.value) "'" else null
            var onSeparator: ((String) -> Unit)? = null
            if (punctuationEnabled) {
                gapComposer.startReplaceGroup(561200687)
                val invalid = gapComposer.changed(onAlternateSwipe)
                var remembered = gapComposer.rememberedValue()
                if (invalid || remembered === Composer.Empty) {
                    remembered = { text: String -> onAlternateSwipe(text) }
                    gapComposer.updateRememberedValue(remembered)
                }
                onSeparator = remembered as (String) -> Unit
            } else {
                gapComposer.startReplaceGroup(561244241)
            }
            // A single end closes whichever separator group was opened above.
            gapComposer.end(false)

            // From here, four callbacks are remembered outside any group, each taking the next
            // slot. Their order must stay fixed across compositions, or each would read another's
            // stored lambda.
            val primaryInvalid = gapComposer.changed(onPrimarySwipe) or gapComposer.changedInstance(key)
            var primaryRemembered = gapComposer.rememberedValue()
            if (primaryInvalid || primaryRemembered === Composer.Empty) {
                primaryRemembered = { onPrimarySwipe(key.primary) }
                gapComposer.updateRememberedValue(primaryRemembered)
            }
            val onPrimary = primaryRemembered as () -> Unit

            val bubbleInvalid = gapComposer.changedInstance(bounds) or gapComposer.changedInstance(controller)
            var bubbleRemembered = gapComposer.rememberedValue()
            if (bubbleInvalid || bubbleRemembered === Composer.Empty) {
                // The bubble callback forwards text and position to controller.show along with
                // bounds and secondaryState, and is rebuilt only when bounds or controller becomes
                // a different instance.
                bubbleRemembered = { text: String, position: Offset ->
                    controller.show(text, bounds, position, secondaryState)
                }
                gapComposer.updateRememberedValue(bubbleRemembered)
            }
            val onBubble = bubbleRemembered as (String, Offset) -> Unit

            // Swipe-up and swipe-down both commit key.primary instead of taking a text argument,
            // and each is rebuilt when its handler differs or key changes instance.
            val swipeUpInvalid = gapComposer.changed(onSwipeUp) or gapComposer.changedInstance(key)
            var swipeUpRemembered = gapComposer.rememberedValue()
            if (swipeUpInvalid || swipeUpRemembered === Composer.Empty) {
                swipeUpRemembered = { onSwipeUp(key.primary) }
                gapComposer.updateRememberedValue(swipeUpRemembered)
            }
            val onSwipeUpCommit = swipeUpRemembered as () -> Unit

            val swipeDownInvalid = gapComposer.changed(onSwipeDown) or gapComposer.changedInstance(key)
            var swipeDownRemembered = gapComposer.rememberedValue()
            if (swipeDownInvalid || swipeDownRemembered === Composer.Empty) {
                swipeDownRemembered = { onSwipeDown(key.primary) }
                gapComposer.updateRememberedValue(swipeDownRemembered)
            }
            val onSwipeDownCommit = swipeDownRemembered as () -> Unit

            // Arguments are positional: alternateLabel fills two slots, unused slots get null, 0
            // or false, and the trailing integer constants are passed as written, so any added
            // argument must go in its exact position.
            SwipeableKeyButton_up5xLz4(
                primary, onPrimary, keyColor, textColor, modifier, buttonLayout, null, 0.0f, alternateLabel,
                separatorLabel, separatorHint, null, silent, bottomPunctuationSwipeUp, alternateLabel, null,
                onAlternateCommit, onSeparator, null, null, null, null,
                null, null, null, null, onBubble, onSwipeUpCommit, onSwipeDownCommit, null, null, null, false,
                null, null, null,
                0.0f, null, null, null, 0L, 0L, showSecondary, minSize, maxSize, null,
                gapComposer, 0, 0, 0, 0, 0, 1207505312, 73727
            )
        } else {
            // When skipped, the previous output and all remembered callbacks stay as they were.
            gapComposer.skipToGroupEnd()
        }
    }
}
