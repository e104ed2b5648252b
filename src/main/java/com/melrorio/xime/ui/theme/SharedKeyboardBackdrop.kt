package com.melrorio.xime.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import android.view.View

/**
 * 单个键盘窗口框架的共享背景状态。
 */
internal data class SharedKeyboardBackdrop(
    val frame: KeyboardBackdropFrame,
    val image: ImageBitmap?,
    val fallback: Color,
    val opacity: Float,
    val windowRoot: View,
    val reportSurfaceTop: (Any, Float) -> Unit,
    val motion: KeyboardBackgroundMotion?,
    val windowToRoot: Offset
)
