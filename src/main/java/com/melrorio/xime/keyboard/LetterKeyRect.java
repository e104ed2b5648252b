/*
 * Immutable value holding one letter key's position and size, with equality, hashing and text
 * built from all four float fields.
 */
package com.melrorio.xime.keyboard;

/** Rectangle of one letter key. */
public final class LetterKeyRect {
    public final float x;
    public final float y;
    public final float width;
    public final float height;

    public LetterKeyRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LetterKeyRect)) {
            return false;
        }
        LetterKeyRect that = (LetterKeyRect) other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==, so
        // equals stays consistent with Float.hashCode.
        return Float.compare(this.x, that.x) == 0
                && Float.compare(this.y, that.y) == 0
                && Float.compare(this.width, that.width) == 0
                && Float.compare(this.height, that.height) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the four fields in declaration order with multiplier 31, so equal rects always
        // hash alike.
        int result = Float.hashCode(x);
        result = 31 * result + Float.hashCode(y);
        result = 31 * result + Float.hashCode(width);
        result = 31 * result + Float.hashCode(height);
        return result;
    }

    @Override
    public String toString() {
        return "LetterKeyRect(x=" + x + ", y=" + y + ", width=" + width
                + ", height=" + height + ")";
    }
}
