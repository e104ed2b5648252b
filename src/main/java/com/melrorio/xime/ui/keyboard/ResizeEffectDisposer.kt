/*
 * Adapts resizeEffect to the (DisposableEffectScope) -> DisposableEffectResult shape of a
 * DisposableEffect body. It forwards the view, the visibility, the rect, both states and the x and
 * y values captured at construction.
 */
package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class ResizeEffectDisposer(
    private val view: View,
    private val visible: Boolean,
    private val rect: ResizeRect,
    private val rectState: MutableState<ResizeRect?>,
    private val boundsState: MutableState<ResizeRect?>,
    private val x: Float,
    private val y: Float
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * The scope is not forwarded, so the result comes entirely from resizeEffect.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        return resizeEffect(view, visible, rect, rectState, boundsState, x, y)
    }
}
