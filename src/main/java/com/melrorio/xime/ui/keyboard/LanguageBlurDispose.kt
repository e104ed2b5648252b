/*
 * Disposal result for the language blur effect; disposing it hides the blur window by setting it
 * invisible.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectResult
import com.melrorio.xime.service.ImeGlassBlurWindow

class LanguageBlurDispose(
    private val window: ImeGlassBlurWindow
) : DisposableEffectResult {
    override fun dispose() {
        window.isVisible = false
    }

}
