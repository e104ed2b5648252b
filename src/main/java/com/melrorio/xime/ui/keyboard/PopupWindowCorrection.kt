/*
 * Holds a single observable correction for popup placement. offsetFor returns the stored offset
 * only for the exact origin it was recorded with, and IntOffset.Zero otherwise, including when
 * nothing is stored.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.IntOffset

/**
 * 弹出窗口的位置修正值。
 */
internal object PopupWindowCorrection {
    /** 当前修正值。 */
    var entry by mutableStateOf<Entry?>(null)

    data class Entry(val origin: IntOffset, val offset: IntOffset)

    /** 读取修正值。只有当 origin 与修正值匹配时，修正才有效。 */
    fun offsetFor(origin: IntOffset): IntOffset =
        entry?.takeIf { it.origin == origin }?.offset ?: IntOffset.Zero
}
