package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 滑动预览控制器：负责气泡节流显示与释放延迟。 */
internal class SwipeBubbleController(
    private val scope: CoroutineScope,
    var pressBubbleEnabled: Boolean,
) {
    var state: SwipeState by mutableStateOf(SwipeState())
        private set
    var keyBounds: Rect by mutableStateOf(Rect.Zero)
        private set
    private var releaseJob: Job? = null
    /**
     * While set, a release whose bounds differ from the shown key is ignored, so it cannot clear
     * the neighbouring key's bubble.
     */
    private var overlappingPress = false

    /** 松手后延迟结束时是否已清除气泡。 */
    var clearedAfterRelease: Boolean = false

    fun publish(
        state: SwipeState,
        keyBounds: Rect,
    ) {
        // Writes and notifies only on a real change, so repeated identical updates trigger neither
        // recomposition nor the callback.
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
        // A flick ends the preview at once: the pending hide is cancelled and an empty state is
        // published with the current bounds.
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
            overlappingPress = true
        }
        if (!isPressing) {
            overlappingPress = false
        }
        // Any update that gets this far cancels a pending delayed hide, so a new press replaces
        // the lingering bubble.
        releaseJob?.cancel()
        releaseJob = null
        val oldState = this.state
        if (!isPressing && oldState.isPressed && oldState.pressedText != null &&
            !oldState.isSwiping && !oldState.isLongPress
        ) {
            // 短按松手：保持上一张预览，延迟消失。
            releaseJob =
                scope.launch {
                    kotlinx.coroutines.delay(BUBBLE_RELEASE_DELAY_MS)
                    // Set before the empty state is published and never reset by this class.
                    clearedAfterRelease = true
                    // Reads keyBounds when the delay ends, so only the state is cleared and the
                    // bounds stay as shown.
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
