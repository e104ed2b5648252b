/*
 * Static helpers for corner resizing of the floating keyboard. They hold a fixed list of the four
 * corner handles in top-left, top-right, bottom-left, bottom-right order, and build the touch
 * rectangle around one handle from the window bounds.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** 浮动键盘窗口的四角缩放把手。 */
public abstract class FloatingCornerResizeKt {
    public static final List FLOATING_CORNER_HANDLES;

    static {
        FLOATING_CORNER_HANDLES = CollectionsKt.listOf(new ResizeHandle[]
                {ResizeHandle.TOP_LEFT, ResizeHandle.TOP_RIGHT,
                        ResizeHandle.BOTTOM_LEFT, ResizeHandle.BOTTOM_RIGHT});
    }

    /**
     * 把手的触摸区域：以把手所在的角为基准，向矩形外扩 outsetPx、向矩形内扩 insetPx。
     * 不认识的把手返回 null。
     */
    public static final ResizeRect cornerHandleRect(ResizeRect bounds, ResizeHandle handle, float outsetPx, float insetPx) {
        float top = bounds.getTop();
        float left = bounds.getLeft();
        float handleX;
        // The horizontal edge comes from the handle's ordinal: 5 and 7 use the left edge, and 6
        // and 8 the right. Any other ordinal returns null.
        switch (handle.ordinal()) {
            case 5, 7 -> handleX = left;
            case 6, 8 -> handleX = bounds.getRight();
            default -> {
                return null;
            }
        }

        // The top edge is used only for TOP_LEFT and TOP_RIGHT; every other accepted handle uses
        // the bottom edge.
        float handleY = (handle == ResizeHandle.TOP_LEFT || handle == ResizeHandle.TOP_RIGHT) ? top : bounds.getBottom();
        // The direction is +1 at the left or top edge, pointing into the rectangle, so outset
        // moves outward and inset moves inward.
        float directionX = handleX == left ? 1.0f : -1.0f;
        float directionY = handleY == top ? 1.0f : -1.0f;

        float x1 = handleX - directionX * outsetPx;
        float x2 = directionX * insetPx + handleX;
        float y1 = handleY - outsetPx * directionY;
        float y2 = directionY * insetPx + handleY;
        // min and max put the ends in order, since for right or bottom corners the outset end is
        // the larger one. Example: bounds (0,0,100,80) with top-left, outset 10 and inset 20 give
        // (-10,-10,20,20).
        return new ResizeRect(
                Math.min(x1, x2),
                Math.min(y1, y2),
                Math.max(x1, x2),
                Math.max(y1, y2));
    }
}
