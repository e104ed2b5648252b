/*
 * Follows one horizontal drag of a keyboard rectangle. The constructor clamps the start rectangle
 * into the bounds and derives the snap distance. Each move() then shifts the raw position and
 * returns either it or a copy aligned on the bounds' centre. raw always keeps the position before
 * snapping, so a snap never feeds into later moves.
 */
package com.melrorio.xime.ui.keyboard;

import kotlin.ranges.RangesKt;

/**
 * 键盘的水平拖动手势：位置限制在 bounds 内，离水平居中足够近时吸附到中间。
 */
public final class FixedKeyboardMoveGesture {
    public final ResizeRect bounds;
    public final float snapDistance;
    public ResizeRect raw;
    public boolean snapped;

    public FixedKeyboardMoveGesture(ResizeRect start, ResizeRect keyboardBounds, float snapDistance) {
        this.bounds = keyboardBounds;
        this.raw = ResizeRectKt.coerceInside(start, keyboardBounds);
        // Slack is the horizontal room left to move. Bounds 1000 wide and a keyboard 800 wide give
        // slack 200, capping the snap distance at 50. A keyboard wider than the bounds gives slack
        // 0.
        float slackWidth = keyboardBounds.getWidth() - raw.getWidth();
        float slack = slackWidth < 0.0f ? 0.0f : slackWidth;
        // 吸附距离最多为可移动余量的四分之一
        this.snapDistance = RangesKt.coerceIn(snapDistance, 0.0f, slack / 4.0f);
    }

    /** 水平移动 dxPx，返回吸附后的位置。 */
    public final ResizeRect move(float dxPx) {
        raw = ResizeRectKt.coerceInside(raw.translated(dxPx, 0.0f), bounds);
        float dxFromCenter = bounds.getCenterX() - raw.getCenterX();
        // snapped marks a real pull toward the centre: within the snap distance but more than 0.01
        // px off. A rectangle already centred is returned unmoved without the flag.
        snapped = Math.abs(dxFromCenter) <= snapDistance && Math.abs(dxFromCenter) > 0.01f;
        return Math.abs(dxFromCenter) <= snapDistance ? raw.translated(dxFromCenter, 0.0f) : raw;
    }
}
