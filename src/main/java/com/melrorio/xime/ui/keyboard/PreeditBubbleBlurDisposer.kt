/*
 * Lets a DisposableEffect release the given ImeGlassBlurWindow by calling its dispose when the
 * effect is disposed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.DisposableEffectResult

import com.melrorio.xime.service.ImeGlassBlurWindow

internal class PreeditBubbleBlurDisposer(
    private val blur: ImeGlassBlurWindow,
) : DisposableEffectResult {
    override fun dispose() = blur.dispose()
}
