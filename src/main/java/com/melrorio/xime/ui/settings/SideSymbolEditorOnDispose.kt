/*
 * On dispose, calls onResetReady with null. Kind 0 requires the callback to be non-null, while
 * other kinds skip a null callback.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.DisposableEffectResult

class SideSymbolEditorOnDispose(
    val kind: Int,
    val onResetReady: (((() -> Unit)?) -> Unit)?,
) : DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            0 -> this.onResetReady!!.invoke(null)
            else -> onResetReady?.invoke(null)
        }
    }
}
