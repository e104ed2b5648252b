package com.melrorio.xime.ui.theme

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

/** 单层背景：图像 + 帧 + 图像未覆盖区域的补色（可为 null）。 */
internal data class BackdropLayer(val image: ImageBitmap, val frame: Rect, val uncovered: Color?)
