/*
 * Supplies a dispose result whose dispose does nothing, whatever classId it holds.
 */
package com.melrorio.xime

import androidx.compose.runtime.DisposableEffectResult

class MainActivityEmptyDisposable(val classId: Int) : DisposableEffectResult {

    override fun dispose() {
        when (classId) {
            0 -> {}
            else -> {}
        }
    }
}
