/*
 * Immutable value holding the keyboard's width, height and horizontal offset, with field-wise
 * equality, so sizes with the same three ints compare equal and hash alike.
 */
package com.melrorio.xime.ui.keyboard;

/** Keyboard width and height together with its horizontal offset. */
public final class ProtectedKeyboardSize {
    public final int width;
    public final int height;
    public final int offsetX;

    public ProtectedKeyboardSize(int width, int height, int offsetX) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ProtectedKeyboardSize)) {
            return false;
        } else {
            ProtectedKeyboardSize size = (ProtectedKeyboardSize) obj;
            // Fields are compared in declaration order, and the first mismatch returns false.
            if (this.width != size.width) {
                return false;
            } else if (this.height != size.height) {
                return false;
            } else {
                return this.offsetX == size.offsetX;
            }
        }
    }

    public int hashCode() {
        // The hash folds the three ints in declaration order with multiplier 31, consistent with
        // equals.
        int result = Integer.hashCode(this.width);
        result = result * 31 + Integer.hashCode(this.height);
        return result * 31 + Integer.hashCode(this.offsetX);
    }

    public String toString() {
        // Prints all three fields by name.
        return "ProtectedKeyboardSize(width="
                + this.width
                + ", height="
                + this.height
                + ", offsetX="
                + this.offsetX
                + ")";
    }
}
