package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter

private class ThemePreviewKeyContent(
    private val text: String,
    private val color1: Long,
    private val color2: Long,
    private val size: Float,
    private val painter: Painter,
    private val tint: Long,
    private val modifier: Modifier,
    private val changed: Int,
    private val defaultFlags: Int,
) : Function2<Composer?, Int, Unit> {

    override fun invoke(composer: Composer?, flags: Int) {
        // The incoming flags are ignored; the captured changed mask is passed on each call, with
        // its lowest bit forced on by or 1.
        PreviewKey(text, color1, color2, size, painter, tint, modifier, composer, updateChangedFlags(changed or 1), defaultFlags)
    }
}
