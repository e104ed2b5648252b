/*
 * Four shift states; every state except OFF counts as shifted.
 */
package com.melrorio.xime.viewmodel;

public enum ShiftMode {
    OFF,
    SINGLE,
    CAPS,
    HELD;

    public final boolean isShifted() {
        return this != OFF;
    }
}
