/*
 * Stateless MenuBarKt value reached through the shared INSTANCE, where every instance counts as
 * equal and shares one fixed hash, so it behaves like a single named constant.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardLayoutAction$SwitchToCommonSymbol extends MenuBarKt {
    public static final KeyboardLayoutAction$SwitchToCommonSymbol INSTANCE = new KeyboardLayoutAction$SwitchToCommonSymbol();

    @Override
    public final String toString() {
        return "SwitchToCommonSymbol";
    }

    @Override
    public final int hashCode() {
        // Fixed value keeps hashCode consistent with equals, since all instances are equal.
        return 309969297;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // Any instance of this class matches, even one made through the implicit public
            // constructor; null fails instanceof.
            return !(other instanceof KeyboardLayoutAction$SwitchToCommonSymbol) ? false : true;
        }
    }
}
