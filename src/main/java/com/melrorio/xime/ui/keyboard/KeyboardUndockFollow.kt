package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId

/** 键盘脱离停靠后跟随手指的会话状态。 */
internal class KeyboardUndockFollow {
    /** 跟随的指针。 */
    var pointerId: PointerId? = null
    /** 当前跟随的手指。 */
    var finger: PointerId? by mutableStateOf(null)
    /** 会话起始时刻。 */
    var trackerOrigin: Long = 0L
    /** 会话结束时的回调。 */
    var onFinish: (() -> Unit)? = null
}

/**
 * [current] moved so that its horizontal centre is at [positionPx] and its top [offsetLiftPx]
 * above it, its size kept, then kept inside [workArea]: x 500 and width 300 give left 350.
 */
internal fun undockFollowRect(current: ResizeRect, positionPx: Offset, offsetLiftPx: Float, workArea: ResizeRect): ResizeRect {
    val left = positionPx.x - current.width / 2f
    val top = positionPx.y - offsetLiftPx
    return ResizeRect(left, top, left + current.width, top + current.height).coerceInside(workArea)
}
