/*
 * Decides what the bubble above a keyboard key shows and when it goes away. update filters each
 * gesture state and key bounds, then hands the result to publish, which stores it in Compose state
 * and calls onPreviewChanged. A short press keeps its bubble for BUBBLE_RELEASE_DELAY_MS after
 * release through a coroutine on the given scope. rememberSwipeBubbleController ties one
 * controller to a composition, and SwipeBubble draws from its state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** How long the bubble of a short press stays after the finger lifts. */
private const val BUBBLE_RELEASE_DELAY_MS = 100L

/** 滑动预览控制器：负责气泡节流显示与释放延迟。 */
internal class SwipeBubbleController(
    private val scope: CoroutineScope,
    var pressBubbleEnabled: Boolean,
) {
    /**
     * This is snapshot state, so readers such as SwipeBubble recompose after each publish, and
     * only publish writes it.
     */
    var state: SwipeState by mutableStateOf(SwipeState())
        private set
    var keyBounds: Rect by mutableStateOf(Rect.Zero)
        private set
    private var releaseJob: Job? = null
    /**
     * Set when a second key is pressed while the shown key is still pressed. While it is set, a
     * release reported with other bounds is dropped.
     */
    private var overlappingPress = false

    /** 松手后延迟结束时是否已清除气泡。 */
    var clearedAfterRelease: Boolean = false

    fun publish(
        state: SwipeState,
        keyBounds: Rect,
    ) {
        // Identical updates are skipped, so onPreviewChanged fires only when the state or the
        // bounds differ from what is held.
        if (this.state != state || this.keyBounds != keyBounds) {
            this.state = state
            this.keyBounds = keyBounds
            onPreviewChanged?.invoke(state, keyBounds)
        }
    }

    /** 预览写入回调。 */
    var onPreviewChanged: ((SwipeState, Rect) -> Unit)? = null

    /**
     * 处理手势状态变化：控制气泡显示/隐藏与释放延迟。
     *
     * @param currentState 当前手势状态
     * @param currentKeyBounds 当前按键边界（布局坐标）
     */
    fun update(
        currentState: SwipeState,
        currentKeyBounds: Rect,
    ) {
        val isPressing =
            currentState.isSwiping ||
                currentState.isPressed ||
                currentState.isLongPress
        // 释放延迟进行中，或重叠按压时按键边界变化，则忽略本次更新
        if (!isPressing &&
            currentState.keyFlick == null &&
            (releaseJob != null || (overlappingPress && this.keyBounds != currentKeyBounds))
        ) {
            return
        }
        // A flick ends the preview at once: the pending clear is cancelled and an empty state is
        // published at the bounds already held.
        if (currentState.keyFlick != null) {
            dispose()
            publish(SwipeState(), keyBounds)
            return
        }
        // 仅在启用按压气泡或处于滑动/长按时显示预览
        val previewActive = pressBubbleEnabled || currentState.isSwiping || currentState.isLongPress
        if (!previewActive) {
            dispose()
            // 仍在显示时重置
            val oldState = this.state
            if (oldState.isSwiping || oldState.isLongPress || oldState.isPressed) {
                publish(SwipeState(), keyBounds)
            }
            return
        }
        // 快速连按相邻按键时标记为重叠按压
        if (currentState.isPressed &&
            this.state.isPressed &&
            currentKeyBounds != keyBounds &&
            releaseJob == null
        ) {
            // Example: key A is shown pressed and key B's press arrives with other bounds. The
            // flag is set and B's bounds get published, so A's later release, carrying A's bounds,
            // returns early above.
            overlappingPress = true
        }
        if (!isPressing) {
            overlappingPress = false
        }
        // Any accepted update cancels a pending delayed clear, so an earlier press's timer cannot
        // blank a newer bubble.
        releaseJob?.cancel()
        releaseJob = null
        val oldState = this.state
        if (!isPressing && oldState.isPressed && oldState.pressedText != null &&
            !oldState.isSwiping && !oldState.isLongPress
        ) {
            // 短按松手：保持上一张预览，延迟消失。
            releaseJob =
                scope.launch {
                    // While this delay runs, updates that are not pressing return early because
                    // releaseJob is set. The clear then publishes at the bounds held when it ends.
                    kotlinx.coroutines.delay(BUBBLE_RELEASE_DELAY_MS)
                    clearedAfterRelease = true
                    publish(SwipeState(), keyBounds)
                }
        } else {
            publish(currentState, currentKeyBounds)
        }
    }

    /** 取消预览并停止延迟隐藏。 */
    fun dispose() {
        releaseJob?.cancel()
        releaseJob = null
        overlappingPress = false
    }
}

/** A bubble controller for one keypad, let go when the keypad leaves. */
@Composable
internal fun rememberSwipeBubbleController(): SwipeBubbleController {
    val scope = rememberCoroutineScope()
    val enabled = LocalKeyboardInputPreferences.current.showPressBubble
    // Keyed on scope so the controller survives recomposition. The preference is reassigned on
    // every composition, so a change takes effect without a new controller.
    val controller = remember(scope) { SwipeBubbleController(scope, enabled) }
    controller.pressBubbleEnabled = enabled
    // Leaving the composition cancels any pending delayed clear.
    DisposableEffect(controller) { onDispose { controller.dispose() } }
    return controller
}

/**
 * The bubble above the key [controller] shows: the swipe text while swiping, else the pressed
 * key's text when press bubbles are on; nothing when idle.
 */
@Composable
internal fun SwipeBubble(controller: SwipeBubbleController, color: Color) {
    val state = controller.state
    // Swipe text wins while swiping; with no text that applies, the function returns and draws
    // nothing.
    val text = state.swipeText?.takeIf { state.isSwiping }
        ?: state.pressedText?.takeIf { state.isPressed && controller.pressBubbleEnabled }
        ?: return
    val bounds = controller.keyBounds
    val density = LocalDensity.current
    // Draws a key-sized box one key height above the key, converting pixel sizes to dp. For
    // example, a top of 300 px and a height of 120 px put the box's top at 180 px.
    Box(
        Modifier
            .offset { IntOffset(bounds.left.roundToInt(), (bounds.top - bounds.height).roundToInt()) }
            .size(with(density) { bounds.width.toDp() }, with(density) { bounds.height.toDp() })
            .background(color, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, fontSize = 22.sp, maxLines = 1)
    }
}
