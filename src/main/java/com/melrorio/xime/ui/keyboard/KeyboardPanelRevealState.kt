package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * 键盘出现/收起过渡共享状态。
 *
 * - [visibility]：可见性的过渡状态。
 */
class KeyboardPanelRevealState(
    val visibility: MutableTransitionState<Boolean>,
    /** 过渡的动画进度值。 */
    val progress: State<Float>,
) {
    /** 键盘宿主在窗口中的位置，初始为 [Rect.Zero]。 */
    var boundsInWindow: Rect by mutableStateOf(Rect.Zero)
}
