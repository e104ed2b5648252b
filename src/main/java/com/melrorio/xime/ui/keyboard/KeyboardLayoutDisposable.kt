package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectResult

/** How many info panels are shown now, and what hears that the last one went. */
private var holders = 0
private var apply: ((Boolean) -> Unit)? = null

internal class KeyboardLayoutDisposable(private val classId: Int) : DisposableEffectResult {
    override fun dispose() {
        // Class 0 has nothing to release.
        when (classId) {
            0 -> {}
            1 -> releaseInfoPanel()
        }
    }

    // Drops one info panel holder; the last one to leave reports the panel as gone.
    private fun releaseInfoPanel() {
        // Guard keeps the count from going below zero on extra disposes.
        if (holders > 0) {
            val remaining = holders - 1
            holders = remaining
            if (remaining == 0) {
                apply?.invoke(false)
            }
        }
    }
}
