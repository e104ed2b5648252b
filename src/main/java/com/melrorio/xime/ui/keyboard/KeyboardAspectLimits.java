/*
 * Holds min and max aspect-ratio bounds as a value object, with shared presets for the letter,
 * keypad and T9 layouts.
 */
package com.melrorio.xime.ui.keyboard;

/**
 * 各种键盘布局的宽高比上下限。
 */
public final class KeyboardAspectLimits {
    public final float max;
    public final float min;
    /**
     * The constructor order is (min, max), so Letters allows 1.375 to 2.4, and T9's lower bound
     * 15/17 is about 0.882.
     */
    public static final KeyboardAspectLimits Letters = new KeyboardAspectLimits(1.375f, 2.4f);
    public static final KeyboardAspectLimits Keypad = new KeyboardAspectLimits(0.9f, 2.0f);
    public static final KeyboardAspectLimits T9 = new KeyboardAspectLimits(15.0f / 17.0f, 1.985294f);

    public KeyboardAspectLimits(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof KeyboardAspectLimits)) {
            return false;
        }
        KeyboardAspectLimits keyboardAspectLimits = (KeyboardAspectLimits) object;
        // Float.compare makes NaN equal to NaN but keeps 0.0f and -0.0f apart.
        return Float.compare(this.min, keyboardAspectLimits.min) == 0 && Float.compare(this.max, keyboardAspectLimits.max) == 0;
    }

    public final int hashCode() {
        // Computes 31 * hash(min) + hash(max).
        return Float.hashCode(this.max) + (Float.hashCode(this.min) * 31);
    }

    public final String toString() {
        return "KeyboardAspectLimits(min=" + this.min + ", max=" + this.max + ")";
    }
}
