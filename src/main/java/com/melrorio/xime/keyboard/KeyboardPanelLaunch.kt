package com.melrorio.xime.keyboard

import android.view.inputmethod.EditorInfo
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 面板启动意图的共享状态：请求侧置 [pending]，取消侧只在属主一致时才清除。
 */

internal object KeyboardPanelLaunch {
    /** 预览面板是否可见。 */
    internal var previewVisible by mutableStateOf(false)

    /** 是否请求了打字面板。 */
    var typingRequested by mutableStateOf(false)

    /** 关闭打字试用的回调。 */
    var closeTypingTrial: (() -> Unit)? = null

    /**
     * 一条面板意图：要开的面板 + 请求时刻 + 属主（取消时按属主对账）。
     */
    data class Request(val panel: Panel, val time: Long, val owner: Any)

    /** 挂起的面板意图；null 即无。 */
    var pending by mutableStateOf<Request?>(null)

    /** 仅当挂起意图属于 [owner] 时清除。 */
    fun cancel(owner: Any) {
        /**
         * The owner is compared by identity, not equality. An owner can only clear its own request
         * and never a newer one that another owner has placed.
         */
        if (pending?.owner === owner) pending = null
    }

    /** 按编辑器的 privateImeOptions 找出对应的预览面板；无匹配返回 null。 */
    internal fun editorPanel(info: EditorInfo?): Panel? =
        Panel.entries.firstOrNull { panel ->
            info?.privateImeOptions == "com.cyletix.cyime.settings.preview/${panel.name}"
        }
}
