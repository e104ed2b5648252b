package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.unit.Dp

/**
 * 编辑器按键的阴影参数。Values are stored as given, with no range check.
 */
data class EditorKeyShadow(
    /** 是否显示阴影。 */
    val enabled: Boolean,
    /** 阴影高度。 */
    val elevation: Dp,
    /** 按键形状的圆角半径。 */
    val shapeRadius: Dp,
)
