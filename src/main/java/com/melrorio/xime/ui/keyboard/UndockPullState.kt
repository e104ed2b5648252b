/*
 * pulling and progress are snapshot state that recompose their readers when set. card is a plain
 * field, so assigning it triggers nothing.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * 下拉脱离的状态：是否正在拉动、拉动进度，以及卡片的布局坐标。
 */
class UndockPullState {
  var pulling: Boolean by mutableStateOf(false)
  var progress: Float by mutableFloatStateOf(0f)
  /** 卡片的布局坐标。 */
  var card: LayoutCoordinates? = null
}
