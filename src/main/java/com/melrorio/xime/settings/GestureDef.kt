package com.melrorio.xime.settings

import com.melrorio.xime.keyboard.GestureAction

/** 单个手势定义：标签、动作、值、图标与显示方式。 */
data class GestureDef(
    val label: String = "",
    val labels: List<String> = emptyList(),
    val action: GestureAction? = GestureAction.COMMIT,
    val value: String = "",
    val icon: String = "",
    val display: DisplayMode = DisplayMode.BOTH,
)
