/*
 * Immutable value holding the keyboard's size and position as whole dp: width, height, horizontal
 * offset and bottom offset. Equality and hashing are field-wise, so geometries with the same four
 * ints compare equal.
 */
package com.melrorio.xime.ui.keyboard;

/** Size and position of the keyboard in dp: width, height, horizontal offset and bottom offset. */
public final class ResizeGeometry {
    /**
     * The values are stored as given; no conversion between dp and pixels happens here.
     */
    public final int widthDp;
    public final int heightDp;
    public final int horizontalOffsetDp;
    public final int bottomOffsetDp;

    public ResizeGeometry(int widthDp, int heightDp, int horizontalOffsetDp, int bottomOffsetDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.horizontalOffsetDp = horizontalOffsetDp;
        this.bottomOffsetDp = bottomOffsetDp;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ResizeGeometry)) {
            return false;
        } else {
            ResizeGeometry geometry = (ResizeGeometry) obj;
            // Fields are compared in declaration order, and the first mismatch returns false.
            if (this.widthDp != geometry.widthDp) {
                return false;
            } else if (this.heightDp != geometry.heightDp) {
                return false;
            } else if (this.horizontalOffsetDp != geometry.horizontalOffsetDp) {
                return false;
            } else {
                return this.bottomOffsetDp == geometry.bottomOffsetDp;
            }
        }
    }

    public int hashCode() {
        // The four ints are folded in declaration order with multiplier 31, consistent with
        // equals.
        int result = Integer.hashCode(this.widthDp);
        result = result * 31 + Integer.hashCode(this.heightDp);
        result = result * 31 + Integer.hashCode(this.horizontalOffsetDp);
        return result * 31 + Integer.hashCode(this.bottomOffsetDp);
    }

    public String toString() {
        // Prints all four fields by name.
        return "ResizeGeometry(widthDp="
                + this.widthDp
                + ", heightDp="
                + this.heightDp
                + ", horizontalOffsetDp="
                + this.horizontalOffsetDp
                + ", bottomOffsetDp="
                + this.bottomOffsetDp
                + ")";
    }
}
