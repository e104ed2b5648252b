/*
 * Wraps a stop callback as a disposal result, so disposing the effect calls stop.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectResult

class LanguageHaloDisposeAction : DisposableEffectResult {
    private val stop: () -> Unit

    constructor(stop: () -> Unit) {
        this.stop = stop
    }

    override fun dispose() {
        stop()
    }
}
