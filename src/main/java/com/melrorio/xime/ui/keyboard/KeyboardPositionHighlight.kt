/*
 * Holds Compose snapshot state for a position highlight, where lit and epoch change only through
 * trigger, while held and the alpha animation are set from outside.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 位置指示的高亮状态：点亮标记、按住标记、透明度动画和触发计数 [epoch]。
 */
class KeyboardPositionHighlight() {
    var lit: Boolean by mutableStateOf(false)
        private set
    val alpha = Animatable(0f)
    var epoch: Int by mutableIntStateOf(0)
        private set
    var held: Boolean by mutableStateOf(false)

    /** 递增 [epoch] 并点亮。 */
    fun trigger() {
        // Each trigger moves epoch to a new value, even when lit is already true.
        epoch += 1
        lit = true
    }
}
