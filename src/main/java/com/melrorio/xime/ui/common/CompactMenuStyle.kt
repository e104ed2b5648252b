package com.melrorio.xime.ui.common

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 紧凑的下拉菜单样式常量（CompactMenuStyle.java 的源码形式）。
 *
 * 供 [CompactDropdownMenu] 与单行菜单项 [CompactMenuRow] 使用。
 */
object CompactMenuStyle {
    /** 最小行高。 */
    val MinRowHeight = 36.dp
    /** 菜单项文字字号。 */
    val FontSize = 14.sp
    /** 菜单项行高。 */
    val LineHeight = 20.sp
    /** 左侧图标尺寸。 */
    val IconSize = 18.dp
    /** 行内水平内边距。 */
    val HorizontalPadding = 12.dp
    /** 行内垂直内边距。 */
    val VerticalPadding = 4.dp
    /** 图标与文字的间距。 */
    val ItemGap = 8.dp
    /** 容器的外边距。 */
    val SurfacePadding = 8.dp
    /** 容器圆角。 */
    val Shape = RoundedCornerShape(12.dp)
    /** 容器阴影。 */
    val Elevation = 6.dp
}
