/*
 * Sets windowOpen to false three frames after being called with visible false and the window open.
 * In any other case it does nothing.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos

internal suspend fun hidePreeditBubbleAfterFrames(
    visible: Boolean,
    windowOpen: MutableState<Boolean>,
) {
    if (visible || !windowOpen.value) return
    // 等待 3 帧后再关闭窗口。
    repeat(3) {
        withFrameNanos { }
    }
    windowOpen.value = false
}
