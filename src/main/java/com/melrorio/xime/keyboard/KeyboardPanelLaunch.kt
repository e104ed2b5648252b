package com.melrorio.xime.keyboard

import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.melrorio.xime.settings.InputProfile
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.LayoutKind

/**
 * 面板启动意图的共享状态：请求侧置 [pending]，取消侧只在属主一致时才清除。
 */

internal object KeyboardPanelLaunch {
    /** The private IME option a settings preview editor sends; a panel adds "/" and its name. */
    const val PREVIEW_OPTION = "com.example.ime.settings.preview"

    /** The keyboard panels a settings screen opens over its preview editor. */
    enum class Panel { RESIZE, ARRANGE }

    /** What a settings preview shows of the keyboard, and the option its editor sends for it. */
    enum class Example {
        Keyboard, Candidates, Prediction, Letters, Keypad, DoublePinyin, Hardware;

        val option: String get() = "$PREVIEW_OPTION#$name"

        companion object {
            /** Whether [profile]'s keyboard is the one [example] shows. */
            fun sampleLayoutMatches(example: Example, profile: InputProfile): Boolean = when (example) {
                Letters -> profile.layout.kind == LayoutKind.ALPHABETIC && profile.scheme != InputScheme.DOUBLE_PINYIN
                Keypad -> profile.layout.kind == LayoutKind.T9
                DoublePinyin -> profile.scheme == InputScheme.DOUBLE_PINYIN && profile.layout.kind == LayoutKind.ALPHABETIC
                else -> true
            }
        }
    }

    /** Focuses [view] and asks for the keyboard on it; false when the view cannot take it yet. */
    fun showEditor(view: View): Boolean {
        if (!view.isAttachedToWindow) return false
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        if (!view.requestFocus()) return false
        val imm = view.context.getSystemService(InputMethodManager::class.java) ?: return false
        return imm.showSoftInput(view, 0)
    }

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
            info?.privateImeOptions == "$PREVIEW_OPTION/${panel.name}"
        }
}
