/*
 * Shared easing curves and tween specs for the skin's animations. Each call to enter, exit or
 * panel builds a fresh TweenSpec, and panel is generic so it can animate any value type, not only
 * Float.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween

/**
 * 皮肤运动曲线：Standard/Enter/Exit 三条缓动及对应的补间规格。
 */
object CyMotion {
    val Standard = FastOutSlowInEasing
    val Enter = LinearOutSlowInEasing
    val Exit = FastOutLinearInEasing

    /** 进入：120ms，缓动 Enter。 */
    fun enter(): TweenSpec<Float> = tween(120, easing = Enter)
    /** 出场：90ms，缓动 Exit。 */
    fun exit(): TweenSpec<Float> = tween(90, easing = Exit)
    /** 面板切换：缓动 Standard；shift 为 true 时 240ms，否则 180ms。 */
    fun <T> panel(shift: Boolean): TweenSpec<T> = tween(if (shift) 240 else 180, easing = Standard)
}
