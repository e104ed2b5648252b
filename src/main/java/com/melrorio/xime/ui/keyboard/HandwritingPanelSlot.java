/*
 * Immutable value holding a panel's width, height and x offset in dp, compared and hashed by all
 * three fields.
 */
package com.melrorio.xime.ui.keyboard;

/**
 * 手写候选面板的尺寸与 x 偏移（单位 dp）。
 */
public final class HandwritingPanelSlot {
    public final int heightDp;
    public final int offsetXDp;
    public final int widthDp;

    /**
     * The arguments come as width, height, offset, which differs from the order the fields are
     * declared in.
     */
    public HandwritingPanelSlot(int widthDp, int heightDp, int offsetXDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.offsetXDp = offsetXDp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof HandwritingPanelSlot)) {
                return false;
            }
            HandwritingPanelSlot slot = (HandwritingPanelSlot)obj;
            if (this.widthDp != slot.widthDp || this.heightDp != slot.heightDp || this.offsetXDp != slot.offsetXDp) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return "HandwritingPanelSlot(widthDp=" + this.widthDp + ", heightDp=" + this.heightDp + ", offsetXDp=" + this.offsetXDp + ')';
    }

    @Override
    public final int hashCode() {
        // Computes (width × 31 + height) × 31 + offset; e.g. width 1, height 2, offset 3 gives
        // 1026.
        return Integer.hashCode(this.offsetXDp) + (Integer.hashCode(this.heightDp) + Integer.hashCode(this.widthDp) * 31) * 31;
    }
}
