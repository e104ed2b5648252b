/*
 * Stateless MenuBarKt value offered as INSTANCE; all instances are equal by class and share one
 * fixed hash, so the value works like a single constant.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardLayoutAction$SwitchToSymbol extends MenuBarKt {
    public static final KeyboardLayoutAction$SwitchToSymbol INSTANCE = new KeyboardLayoutAction$SwitchToSymbol();

    @Override
    public final String toString() {
        return "SwitchToSymbol";
    }

    @Override
    public final int hashCode() {
        // Same constant for every instance, as equals requires when all instances compare equal.
        return -1838366138;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Any object of this class is equal regardless of identity, so extra instances still
            // match INSTANCE; null returns false.
            return !(other instanceof KeyboardLayoutAction$SwitchToSymbol) ? false : true;
        }
    }
}
