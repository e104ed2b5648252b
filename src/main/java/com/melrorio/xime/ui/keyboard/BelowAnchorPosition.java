/*
 * Window and popup sizes arrive as longs with width in the high 32 bits and height in the low 32.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.window.PopupPositionProvider;

import kotlin.ranges.RangesKt;

/**
 * 浮层定位器：把浮层摆在锚点的下方，水平方向以锚点中心对齐，
 * 并把 X、Y 坐标钳进窗口内，使浮层不会超出窗口。
 *
 * 返回的是相对窗口左上角的绝对坐标。
 */
public final class BelowAnchorPosition implements PopupPositionProvider {

    @Override
    public long calculatePosition_llwVHH4(
        IntRect intRect,
        long windowSize,
        LayoutDirection layoutDirection,
        long popupContentSize
    ) {
        int anchorCenterX = (int) (intRect.getCenter_nOcc_ac() >> 32);
        int popupWidth = (int) (popupContentSize >> 32);
        int popupX = anchorCenterX - popupWidth / 2;
        // A popup wider than the window makes maxX negative; raising it to 0 keeps coerceIn's
        // range valid and pins x to 0.
        int maxX = (int) (windowSize >> 32) - popupWidth;
        int clampedMaxX = maxX >= 0 ? maxX : 0;
        int x = RangesKt.coerceIn(popupX, 0, clampedMaxX);
        int y = intRect.bottom;
        // The top starts at the anchor bottom and moves up only on overflow: window height 800,
        // popup 300, anchor bottom 600 gives y = 500.
        int maxY = (int) (windowSize & 0xffffffffL) - (int) (popupContentSize & 0xffffffffL);
        if (maxY < 0) {
            maxY = 0;
        }
        int y2 = y > maxY ? maxY : y;
        // y is masked so its sign bit cannot spill into x in the high half.
        return (((long) x) << 32) | (((long) y2) & 0xffffffffL);
    }
}
