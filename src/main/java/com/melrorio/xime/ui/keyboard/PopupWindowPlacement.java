package com.melrorio.xime.ui.keyboard;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.compose.ui.unit.IntOffset;

/**
 * Turns a popup position computed relative to the anchor into the coordinates
 * handed to the popup window, and remembers the last position placed.
 */
public final class PopupWindowPlacement {
    public final View anchorView;
    /**
     * The last box passed to [place_qkQi6aY], before the window-origin correction.
     */
    public IntOffset placed;

    public PopupWindowPlacement(@NonNull View anchorView) {
        this.anchorView = anchorView;
    }

    /** Records [box] as the placed position and returns it shifted by the
     *  correction for the anchor's window origin. */
    public final long place_qkQi6aY(long box) {
        placed = new IntOffset(box);
        // Only the returned value carries the correction; [placed] keeps the uncorrected box.
        return IntOffset.plus_qkQi6aY(box, PopupWindowCorrection.offsetFor_qkQi6aY(GapLightNetKt.windowOrigin(anchorView)));
    }
}
