package com.melrorio.xime.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 进程范围的当前视觉风格。
 */
object VisualStyles {
    /**
     * This is backed by Compose snapshot state, so composables that read it recompose when it
     * changes.
     */
    var current: VisualStyle by mutableStateOf(VisualStyle.ORIGINAL)
}
