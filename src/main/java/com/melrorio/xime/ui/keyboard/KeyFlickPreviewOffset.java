/*
 * Computes a graphics-layer translation that pushes the flick preview away from center toward the
 * side its origin indicates and eases it back as progress rises to 1. Each margin converts a dp
 * size with the captured Density and subtracts half the measured content size held in sizeState
 * and a small dp gap, so the content's edge stays inside the available space.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.IntSize;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KeyFlickPreviewOffset implements Function1 {
    public final Density density;
    public final float progress;
    public final KeyFlickPreview preview;
    public final float boxSize;
    public final MutableState<IntSize> sizeState;
    public final float labelSize;

    public KeyFlickPreviewOffset(Density density, float progress, KeyFlickPreview preview, float boxSize, MutableState<IntSize> sizeState, float labelSize) {
        this.density = density;
        this.progress = progress;
        this.preview = preview;
        this.boxSize = boxSize;
        this.sizeState = sizeState;
        this.labelSize = labelSize;
    }

    @Override
    public final Object invoke(Object layerArg) {
        KeyFlickOrigin origin = this.preview.origin;
        ReusableGraphicsLayerScope graphicsLayer = (ReusableGraphicsLayerScope) layerArg;
        Density density = this.density;
        // Half the box width in pixels, the farthest the content's center could move before
        // subtracting half its own width and a 5 dp gap.
        float halfBox = density.toPx_0680j_4(this.boxSize) / 2.0f;
        // The high 32 bits of IntSize.packedValue hold the width. For example, a box of 120 px, a
        // measured width of 40 px and 5 dp at 10 px give 60 - 20 - 10 = 30 px.
        float marginX = halfBox - (int) (this.sizeState.getValue().packedValue >> 32) / 2.0f - density.toPx_0680j_4(5.0f);
        // Content wider than the room gives a negative margin, which is clamped to 0 so the
        // content never moves past center toward the other side.
        float clampedX = marginX < 0.0f ? 0.0f : marginX;
        float remaining = 1.0f - this.progress;
        // At progress 0.5 a 30 px margin becomes 15 px, and at progress 1 it becomes 0.
        float offsetX = clampedX * remaining;
        // Vertical room uses labelSize rather than boxSize, the low 32 bits (the height) and a 2
        // dp gap.
        float marginY = density.toPx_0680j_4(this.labelSize) / 2.0f
                - (int) (this.sizeState.getValue().packedValue & 4294967295L) / 2.0f - density.toPx_0680j_4(2.0f);
        float offsetY = (marginY < 0.0f ? 0.0f : marginY) * remaining;
        // Shift according to the flick origin, shrinking to zero as the progress reaches 1
        int ordinal = origin.ordinal();
        float translationX;
        // Ordinals 1 and 3 move right, ordinal 2 moves left and any other stays horizontally
        // centered, so reordering KeyFlickOrigin changes these directions.
        if (ordinal == 1 || ordinal == 3) {
            translationX = offsetX;
        } else if (ordinal == 2) {
            translationX = -offsetX;
        } else {
            translationX = 0.0f;
        }
        graphicsLayer.setTranslationX(translationX);
        int ordinalY = origin.ordinal();
        float translationY;
        // Ordinals 0 and 1 move up (negative Y), ordinal 4 moves down and the rest stay vertically
        // centered.
        if (ordinalY == 0 || ordinalY == 1) {
            translationY = -offsetY;
        } else if (ordinalY == 4) {
            translationY = offsetY;
        } else {
            translationY = 0.0f;
        }
        graphicsLayer.setTranslationY(translationY);
        return Unit.INSTANCE;
    }
}
