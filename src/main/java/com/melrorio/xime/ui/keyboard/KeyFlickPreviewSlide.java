package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.graphics.ReusableGraphicsLayerScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Graphics-layer block that shifts the preview toward the side of its origin, easing back to
 * center as progress goes from 0 to 1.
 */
public final class KeyFlickPreviewSlide implements Function1 {
    public final float width;
    public final float boxSize;
    public final float progress;
    public final float height;
    public final KeyFlickPreview preview;

    public KeyFlickPreviewSlide(float width, float boxSize, float progress, float height, KeyFlickPreview preview) {
        this.width = width;
        this.boxSize = boxSize;
        this.progress = progress;
        this.height = height;
        this.preview = preview;
    }

    @Override
    public final Object invoke(Object layerArg) {
        KeyFlickOrigin origin = this.preview.origin;
        ReusableGraphicsLayerScope graphicsLayer = (ReusableGraphicsLayerScope) layerArg;
        // Travel in dp is half the free space around the box less 2, never negative. For example,
        // width 60 and boxSize 40 give 8; at progress 0.5 the shift is 4 times density.
        float marginX = ((this.width - this.boxSize) / 2.0f) - 2.0f;
        float clampedX = marginX < 0.0f ? 0.0f : marginX;
        float remaining = 1.0f - this.progress;
        float offsetX = graphicsLayer.graphicsDensity.getDensity() * clampedX * remaining;
        float marginY = ((this.height - this.boxSize) / 2.0f) - 2.0f;
        float clampedY = marginY < 0.0f ? 0.0f : marginY;
        float offsetY = graphicsLayer.graphicsDensity.getDensity() * clampedY * remaining;
        // Shift according to the flick origin, shrinking to zero as the progress reaches 1
        int ordinal = origin.ordinal();
        float translationX;
        // Depends on KeyFlickOrigin declaration order: TOP_END and RIGHT move right, LEFT moves
        // left, others stay centered. Reordering the enum changes directions.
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
        // TOP and TOP_END move up, BOTTOM moves down, others stay vertically centered.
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
