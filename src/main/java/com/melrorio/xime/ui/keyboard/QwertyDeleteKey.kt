/*
 * Builds the QWERTY delete key as a swipeable backspace-icon button and wires tap, swipe-up and
 * swipe-down callbacks into SwipeableIconKeyButton through small wrapper objects. Each wrapper is
 * remembered with the inputs it captures as keys, so a new one is created only when those inputs
 * change. Swipe state is shared through the caller's swipeState.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Backspace
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics

import com.melrorio.xime.keyboard.GestureAction

@Composable
fun QwertyDeleteKey(
    modifier: Modifier,
    targets: ShiftSlideTargets,
    onSwipeUp: (GestureAction) -> Unit,
    onSwipeUpDelay: Long,
    onSwipeDownDelay: Long,
    onSwipeDown: (String) -> Unit,
    onTap: (String) -> Unit,
    bounds: LiveBounds,
    controller: SwipeBubbleController,
    enabled: Boolean,
    haloSizeDp: Float,
    strokeWidthDp: Float,
    swipeState: MutableState<SwipeState?>,
) {
    val backspaceIcon = rememberVectorPainter(image = Icons.Rounded.Backspace)
    // The key fills the row height, carries a test tag for UI tests, and is hidden from
    // accessibility services.
    val keyModifier = modifier
        .fillMaxHeight()
        .testTag("qwerty-delete-key")
        .semantics { hideFromAccessibility() }

    // Arguments are positional, so their order must match SwipeableIconKeyButton's parameters. The
    // swipe handler uses id 12, which SwipeStateHandler sends to keyboardLayoutProcessSwipeState,
    // because only ids 1 and 2 take the symbol path.
    SwipeableIconKeyButton(
        backspaceIcon,
        remember(targets, onSwipeUp) { ShiftSlideCallback(targets, onSwipeUp, 0) },
        onSwipeUpDelay,
        onSwipeDownDelay,
        keyModifier,
        0.0f,
        "清空",
        remember(onSwipeUp) { KeyboardViewCallback(16, onSwipeUp) },
        remember(targets, onSwipeUp) { ShiftSlideCallback(targets, onSwipeUp, 4) },
        remember(onSwipeDown) { KeyboardViewCallback(17, onSwipeDown) },
        remember(onTap) { KeyboardViewCallback(18, onTap) },
        "上滑清空",
        "下滑撤回",
        remember(onSwipeUp) { KeyboardViewCallback(19, onSwipeUp) },
        remember(onSwipeUp) { KeyboardViewCallback(20, onSwipeUp) },
        remember(bounds, controller) { SwipeStateHandler(bounds, controller, swipeState, 12) },
        enabled,
        haloSizeDp,
        strokeWidthDp,
        null,
        2,
        3,
        true,
        true,
        false,
        null,
    )
}
