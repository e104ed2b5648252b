package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState

/**
 * 键盘缩放预览态。
 *
 * @property rect 当前预览矩形
 * @property bounds 可拖动的范围
 */
internal data class KeyboardResizePreviewState(
    val aspectLimits: KeyboardAspectLimits = KeyboardAspectLimits.Letters,
    val squareSnap: KeyboardSquareSnap? = null,
    val rect: ResizeRect? = null,
    val initialRect: ResizeRect? = null,
    val onRectChange: (ResizeRect) -> Unit = {},
    val bounds: ResizeRect? = null,
    val fixedHeightRange: IntRange? = null,
    val fixedBottomInsetDp: Int = 0,
    /** 当前 bottomPadding。 */
    val bottomPaddingDp: Int = 0,
    /** 预览容器底部留出的垂直空间。 */
    val floatingBottomClearanceDp: Float = 0f,
    /** 进入缩放态时的初始 bottomPadding。 */
    val initialBottomPaddingDp: Int = 0,
    /** bottomPadding 改变回调。 */
    val onBottomPaddingChange: (Int) -> Unit = {},
    val onDragEnd: () -> Unit = {},
    /** 分列预览的中间空隙比例。 */
    val splitGapFraction: Float? = null,
    /** 分列预览的键距（dp）。 */
    val splitPitchDp: Float? = null,
    /** 分列预览中间空隙改变回调。 */
    val onSplitGapChange: (Float) -> Unit = {},
    /** 分列预览中间空隙拖动停止回调。 */
    val onSplitGapCommit: () -> Unit = {},
    /** 旋转预览状态；null 即未进入旋转预览。 */
    val rotation: MutableFloatState? = null,
    /** 非分列键盘整体几何预览 rect。 */
    val nonSplitRect: ResizeRect? = null,
)
