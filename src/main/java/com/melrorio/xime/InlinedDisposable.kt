/*
 * A DisposableEffectResult whose dispose and two private helpers have empty bodies, so disposing
 * does nothing.
 */
package com.melrorio.xime

import androidx.compose.runtime.DisposableEffectResult

class InlinedDisposable(
    val classId: Int,
) : DisposableEffectResult {
    private fun disposeMainActivity() {
    }

    private fun disposeAnimateTo() {
    }

    // Nothing to release.
    override fun dispose() {
    }
}
