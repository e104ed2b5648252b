/*
 * Holds a RowScope and PreviewKey's arguments so that PreviewKey can later run inside that scope
 * as a (Composer?, Int) -> Unit function, through invokeComposable.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.TextUnit
import com.melrorio.xime.ui.i18n.invokeComposable

private class ThemePreviewKeyContent(
    private val scope: RowScope,
    private val text: String,
    private val color1: Long,
    private val color2: Long,
    private val size: Float,
    private val painter: Painter,
    private val fontSize: TextUnit,
    private val modifier: Modifier,
    private val changed: Int,
    private val defaultFlags: Int,
) : Function2<Composer?, Int, Unit> {

    /**
     * composer must be non-null or !! throws; color1 and color2 are turned into Color as raw bits
     * through toULong, so they must already hold packed Color values.
     */
    override fun invoke(composer: Composer?, flags: Int) {
        // The incoming flags are ignored.
        invokeComposable(composer!!) { with(scope) { PreviewKey(text, Color(color1.toULong()), Color(color2.toULong()), size, painter, fontSize, modifier) } }
    }
}
