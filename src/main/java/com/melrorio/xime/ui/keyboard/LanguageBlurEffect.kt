/*
 * Body of a disposable effect that sets up and shows the blur window, and returns a
 * LanguageBlurDispose that hides the window again when the effect leaves composition.
 */
package com.melrorio.xime.ui.keyboard

import android.graphics.Rect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.DisposableEffectResult
import com.melrorio.xime.service.ImeGlassBlurWindow

class LanguageBlurEffect(
    private val window: ImeGlassBlurWindow,
    private val minRadius: Int,
    private val alpha: Float,
    private val bounds: Rect
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // The radius is raised to at least 1, so a minRadius of 0 or below is sent as 1.
        window.configure(
            minRadius.coerceAtLeast(1),
            alpha,
            true,
        )
        window.setRegion(bounds, null)
        // The window is made visible only after it has been configured and given its region.
        window.isVisible = true
        return LanguageBlurDispose(window)
    }

}
