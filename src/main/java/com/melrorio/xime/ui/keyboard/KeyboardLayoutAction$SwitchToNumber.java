/*
 * Field-less MenuBarKt value shared through INSTANCE; equality and hashing depend only on the
 * class, so any instance is treated the same as the singleton.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardLayoutAction$SwitchToNumber extends MenuBarKt {
    public static final KeyboardLayoutAction$SwitchToNumber INSTANCE = new KeyboardLayoutAction$SwitchToNumber();

    @Override
    public final String toString() {
        return "SwitchToNumber";
    }

    @Override
    public final int hashCode() {
        // Every instance returns this same number, matching equals, which accepts any instance of
        // the class.
        return -1985206281;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Class membership alone decides equality; a fresh instance from the implicit
            // constructor matches, null does not.
            return !(other instanceof KeyboardLayoutAction$SwitchToNumber) ? false : true;
        }
    }
}
