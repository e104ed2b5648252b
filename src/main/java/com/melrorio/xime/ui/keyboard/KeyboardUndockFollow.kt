package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
