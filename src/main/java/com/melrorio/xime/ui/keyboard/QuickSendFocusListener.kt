/*
 * The state is read on every focus change, not at construction, so a callback swapped into it
 * later takes effect without attaching the listener again.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.runtime.MutableState

/**
 * 弹窗 EditText 焦点监听：把焦点变化转交给状态中保存的最新回调。
 */
class QuickSendFocusListener(private val onFocusChangedState: MutableState<(Boolean) -> Unit>) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        onFocusChangedState.value(hasFocus)
    }
}
