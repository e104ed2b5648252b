/*
 * Packs the blur window setup into a no-argument callback that sets the blur radius (at least 1),
 * the alpha and a true flag, then sets the blur region to the stored bounds.
 */
package com.melrorio.xime.ui.keyboard

import android.graphics.Rect
import com.melrorio.xime.service.ImeGlassBlurWindow

class LanguageBlurConfigureAction(
    private val window: ImeGlassBlurWindow,
    private val minRadius: Int,
    private val alpha: Float,
    private val bounds: Rect
) : Function0<Unit> {
    override fun invoke() {
        window.configure(
            minRadius.coerceAtLeast(1),
            alpha,
            true,
        )
        window.setRegion(bounds, null)
    }
}
