package com.melrorio.xime.ui.common;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;

import coil.util._Bitmaps;

/**
 * 紧凑的下拉菜单样式常量。
 *
 * 供 [CompactDropdownMenu] 与单行菜单项 [CompactMenuRow] 使用。
 */
public abstract class CompactMenuStyle {

    /** 最小行高。 */
    public static final float MinRowHeight = 36.0f;
    /** 菜单项文字字号。 */
    public static final long FontSize = _Bitmaps.getSp(14);
    /** 菜单项行高。 */
    public static final long LineHeight = _Bitmaps.getSp(20);
    /** 左侧图标尺寸。 */
    public static final float IconSize = 18.0f;
    /** 行内水平内边距。 */
    public static final float HorizontalPadding = 12.0f;
    /** 行内垂直内边距。 */
    public static final float VerticalPadding = 4.0f;
    /** 图标与文字的间距。 */
    public static final float ItemGap = 8.0f;
    /** 容器的外边距。 */
    public static final float SurfacePadding = 8.0f;
    /** 容器圆角。 */
    public static final RoundedCornerShape Shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12.0f);
    /** 容器阴影。 */
    public static final float Elevation = 6.0f;
}
