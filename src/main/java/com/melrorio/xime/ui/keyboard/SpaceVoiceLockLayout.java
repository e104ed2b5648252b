package com.melrorio.xime.ui.keyboard;

public final class SpaceVoiceLockLayout {
    public final long left;
    public final long right;
    public final float zone;

    public SpaceVoiceLockLayout(long left, long right, float zone) {
        this.left = left;
        this.right = right;
        this.zone = zone;
    }

    // Horizontal midpoint of the left and right points, at the left point's height.
    // Points are packed with x in the high 32 bits and y in the low 32 bits.
    public final long getCancel_F1C5BW0() {
        // Example: left (10, 40) and right (30, 60) give (20, 40). The zone field plays no part in
        // this result.
        long left = this.left;
        float leftX = Float.intBitsToFloat((int) (left >> 32));
        float midX = (Float.intBitsToFloat((int) (this.right >> 32)) + leftX) / 2.0f;
        float leftY = Float.intBitsToFloat((int) (left & 0xffffffffL));
        long packedX = Float.floatToRawIntBits(midX);
        return Float.floatToRawIntBits(leftY) & 0xffffffffL | packedX << 32;
    }
}
