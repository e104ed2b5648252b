/*
 * MenuBarKt value with no state, normally used through INSTANCE; since equality is by class and
 * the hash is fixed, all instances act as one constant.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardLayoutAction$SwitchToStroke extends MenuBarKt {
    public static final KeyboardLayoutAction$SwitchToStroke INSTANCE = new KeyboardLayoutAction$SwitchToStroke();

    @Override
    public final String toString() {
        return "SwitchToStroke";
    }

    @Override
    public final int hashCode() {
        // One fixed hash for all instances keeps it consistent with equals, which treats every
        // instance as equal.
        return -1842822426;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Returns true for any instance of this class, including ones not obtained from
            // INSTANCE; null fails instanceof.
            return !(other instanceof KeyboardLayoutAction$SwitchToStroke) ? false : true;
        }
    }
}
