/*
 * Immutable holder for what a rim draw needs: a path, gradient brushes, a stroke width, a
 * visibility flag and band widths. The constructor takes LinearGradient for every brush, though
 * two fields are typed as Brush.
 */
package com.melrorio.xime.ui.theme;

import androidx.compose.ui.graphics.AndroidPath;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.LinearGradient;

public final class LiquidRimGeometry {
    public final AndroidPath path;
    public final LinearGradient brush;
    public final float stroke;
    public final boolean visible;
    /**
     * The array is kept as passed, so later writes to it by the caller show through.
     */
    public final float[] bandWidths;
    public final Brush bandBrush;
    public final Brush sheen;

    public LiquidRimGeometry(
            AndroidPath path,
            LinearGradient brush,
            float stroke,
            boolean visible,
            float[] bandWidths,
            LinearGradient bandBrush,
            LinearGradient sheen) {
        this.path = path;
        this.brush = brush;
        this.stroke = stroke;
        this.visible = visible;
        this.bandWidths = bandWidths;
        this.bandBrush = bandBrush;
        this.sheen = sheen;
    }
}
