/*
 * Singleton MenuBarKt value exposed through INSTANCE, carrying no fields, so identity of meaning
 * rests on the class alone and all instances compare equal.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardLayoutAction$SwitchToFull extends MenuBarKt {
    public static final KeyboardLayoutAction$SwitchToFull INSTANCE = new KeyboardLayoutAction$SwitchToFull();

    @Override
    public final String toString() {
        return "SwitchToFull";
    }

    @Override
    public final int hashCode() {
        // Constant hash is consistent with equals because every instance of this class is equal to
        // every other.
        return -1146436931;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Equality is by class only, so a separately constructed instance still equals
            // INSTANCE; null returns false.
            return !(other instanceof KeyboardLayoutAction$SwitchToFull) ? false : true;
        }
    }
}
