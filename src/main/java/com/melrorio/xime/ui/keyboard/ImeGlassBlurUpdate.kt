/*
 * A function object that pushes one snapshot of blur settings to an ImeGlassBlurWindow in this
 * order: opacity, then corner radius and strength, then region.
 */
package com.melrorio.xime.ui.keyboard

import android.graphics.Rect
import androidx.compose.ui.unit.IntRect
import com.melrorio.xime.service.ImeGlassBlurWindow

/** 同步顶层超级半透明状态和虚化几何。 */
internal class ImeGlassBlurUpdate(
    private val window: ImeGlassBlurWindow,
    private val visible: Boolean,
    private val cornerRadius: Int,
    private val strength: Float,
    private val rect: IntRect?,
) : () -> Unit {
    override fun invoke() {
        // visible maps to opacity 0 and not visible maps to 1; configure always passes enabled =
        // true.
        window.setOpacity(if (visible) 0f else 1f)
        window.configure(cornerRadius = cornerRadius, radius = strength, enabled = true)
        // A null rect gives a null region; otherwise the IntRect is copied edge by edge into an
        // android.graphics.Rect.
        window.setRegion(rect?.let { Rect(it.left, it.top, it.right, it.bottom) }, null)
    }
}
