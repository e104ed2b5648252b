/*
 * Builds the punctuation key beside the space bar as a SwipeableKeyButton. A tap or long-press
 * passes the key's primary text, and a swipe-up passes its alternate. The optional apostrophe and
 * extension menu commit text directly. Callbacks are wrapped in remember, keyed on the handlers
 * and key they depend on, so the button keeps the same lambdas across recompositions until those
 * inputs change.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

import com.melrorio.xime.settings.KeysConfigHelper

@Composable
private fun RowScope.SpacePunctuationKey(
    isFloatingMode: Boolean,
    keyboardInputPreferences: KeyboardInputPreferences,
    showApostrophes: Boolean,
    punctuationKey: SpacePunctuationKey,
    testTag: String,
    onKeyAction: (String) -> Unit,
    onCommitText: (String) -> Unit,
    extensionLabels: List<String>?,
    keyboardCallbacks: KeyboardCallbacks,
    onExtensionSelect: (String) -> Unit,
    keyColor: Color,
    textColor: Color,
    liveBounds: LiveBounds,
    swipeBubbles: SwipeBubbleController,
    onSwipeUpAction: (String) -> Unit,
    onLongPressAction: (String) -> Unit,
    enablePressAnimation: Boolean,
    pressScale: Float,
    swipeThresholdPx: Float,
    apostropheActive: MutableState<Boolean>,
    bubbleAnchor: MutableState<Rect?>,
) {
    val buttonLayout = KeysConfigHelper.getButtonLayout(isFloatingMode)
    val swipePunctuationEnabled = keyboardInputPreferences.bottomPunctuationSwipeUp
    // The swipe hint is only shown when neither swipe punctuation nor the apostrophe is active.
    val showSwipeHint = !swipePunctuationEnabled && !showApostrophes
    val primary = punctuationKey.primary
    val secondary = punctuationKey.alternate
    val modifier = Modifier.weight(1f).testTag(testTag)
    // An empty alternate means there is no secondary: this handler and both secondary labels
    // become null. Otherwise, selecting sends the alternate as a key action and ignores the text
    // it is given.
    val onSecondarySelect: ((String) -> Unit)? = if (secondary.isEmpty()) {
        null
    } else {
        remember(onKeyAction, punctuationKey) {
            { _: String -> onKeyAction(punctuationKey.alternate) }
        }
    }
    val apostrophe = if (showApostrophes) "'" else null
    // The active apostrophe label appears only while apostrophes are shown and apostropheActive is
    // true. Reading the state here recomposes the key when it flips.
    val apostropheActiveText = if (showApostrophes && apostropheActive.value) "'" else null
    val onApostropheClick: ((String) -> Unit)? = if (showApostrophes) {
        remember(onCommitText) {
            { text: String -> onCommitText(text) }
        }
    } else {
        null
    }
    // A null label list turns off both this handler and the button's extension flag.
    val onExtensionSelected: ((String) -> Unit)? = if (extensionLabels == null) {
        null
    } else {
        remember(keyboardCallbacks, onExtensionSelect, onCommitText) {
            { text: String ->
                onExtensionSelect(text)
                // The choice is reported through onExtensionSelect before the same text is
                // committed.
                onCommitText(text)
            }
        }
    }
    val onTap = remember(onKeyAction, punctuationKey) {
        { onKeyAction(punctuationKey.primary) }
    }
    // A bounds report is stored in liveBounds and also moves the swipe bubble anchor for the same
    // key id.
    val onBoundsChanged = remember(liveBounds, swipeBubbles) {
        { keyId: String, bounds: Rect ->
            liveBounds.update(keyId, bounds)
            swipeBubbles.updateAnchor(keyId, bounds, bubbleAnchor)
        }
    }
    // Swipe-up sends the alternate even when it is empty, while tap and long-press use the
    // primary.
    val onSwipeUp = remember(onSwipeUpAction, punctuationKey) {
        { onSwipeUpAction(punctuationKey.alternate) }
    }
    val onLongPress = remember(onLongPressAction, punctuationKey) {
        { onLongPressAction(punctuationKey.primary) }
    }
    SwipeableKeyButton(
        primary = primary,
        onTap = onTap,
        keyColor = keyColor,
        textColor = textColor,
        modifier = modifier,
        layout = buttonLayout,
        secondary = secondary.ifEmpty { null },
        apostrophe = apostrophe,
        apostropheActive = apostropheActiveText,
        showSwipeHint = showSwipeHint,
        swipePunctuationEnabled = swipePunctuationEnabled,
        hasExtensions = extensionLabels != null,
        swipePunctuationAlt = secondary.ifEmpty { null },
        onSecondarySelect = onSecondarySelect,
        onApostropheClick = onApostropheClick,
        onBoundsChanged = onBoundsChanged,
        onLeftSwipeUp = onSwipeUp,
        onLongPress = onLongPress,
        onExtensionSelect = onExtensionSelected,
        extensionLabels = extensionLabels,
        enablePressAnimation = enablePressAnimation,
        pressScale = pressScale,
        swipeThresholdPx = swipeThresholdPx,
    )
}
