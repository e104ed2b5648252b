/*
 * Holds one background's draw lambda, its frame provider and the draw being faded out. All but key
 * are Compose snapshot state, so readers refresh when update swaps them.
 */
package com.melrorio.xime.ui.theme

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.drawscope.DrawScope

/** 单张背景图槽：按 [key] 记录当前绘制；换成另一个 key 且已有旧绘制时，旧绘制存入 [previousDraw]，
 *  [fade] 归零并递增 [fadeToken]，以便淡入新图。 */
@Stable internal class BackgroundImageSlot {
    /**
     * Plain field, not state: it only serves the comparison inside update and triggers no
     * recomposition.
     */
    var key: Any? = null
    var draw by mutableStateOf<(DrawScope.() -> Unit)?>(null)
    var frame by mutableStateOf<(() -> Rect?)?>({ null })
    var previousDraw by mutableStateOf<(DrawScope.() -> Unit)?>(null)
    val fade = mutableFloatStateOf(1f)
    /** 切换事件计数：每次带着旧绘制换图时 +1。 */
    var fadeToken by mutableIntStateOf(0)
    fun update(newKey: Any?, newFrame: (() -> Rect?)?, newDraw: (DrawScope.() -> Unit)?) {
        // Keys compare by identity, so an equal but distinct key still fades. A null key on either
        // side, or no current draw, swaps without fading. Only fade is reset here; nothing in this
        // class raises it back to 1.
        if (newKey != null && key != null && newKey !== key && draw != null) {
            previousDraw = draw
            fade.floatValue = 0f
            fadeToken++
        }
        key = newKey; frame = newFrame; draw = newDraw
    }
}
