/*
 * An immutable float x/y pair with value equality; the toolbar comparators cast their elements to
 * it and read its coordinates.
 */
package com.melrorio.xime.ui.keyboard;

public final class HardwareToolbarOffset {
    public final float x;
    public final float y;

    public HardwareToolbarOffset(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HardwareToolbarOffset)) {
            return false;
        }
        HardwareToolbarOffset hardwareToolbarOffset = (HardwareToolbarOffset) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Float.hashCode.
        if (Float.compare(this.x, hardwareToolbarOffset.x) != 0) {
            return false;
        }
        if (Float.compare(this.y, hardwareToolbarOffset.y) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the hash of x plus the hash of y, matching the fields that equals
        // checks.
        return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
    }

    @Override
    public final String toString() {
        return "HardwareToolbarOffset(x=" + this.x + ", y=" + this.y + ")";
    }
}
