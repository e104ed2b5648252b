package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable

/**
 * Choice 气泡的动画状态持有者。
 */
internal class ChoiceBubbleMotion(
    initialHighlight: Int,
    startHidden: Boolean,
    startVisible: Boolean,
) {
    /** grow 翻开：0 闭拢…1 完全展开。 */
    val reveal = Animatable(if (startHidden) 0f else 1f)

    /** 浮现出场。 */
    val appear = Animatable(if (startVisible) 1f else 0f)

    /** 退场：1 = 还在键上，0 = 收回。 */
    val exit = Animatable(1f)

    /** 当前高亮下标。 */
    val highlight = Animatable(initialHighlight.toFloat())
}
