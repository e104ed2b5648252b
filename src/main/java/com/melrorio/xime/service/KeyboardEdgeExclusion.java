/*
 * An immutable pair of pixel sizes, the bottom inset and the height of the keys. It is compared,
 * hashed and printed by value, so two instances with the same numbers are interchangeable as map
 * keys or in equality checks.
 */
package com.melrorio.xime.service;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class KeyboardEdgeExclusion {
    public final int keysBottomInsetPx;
    public final int keysHeightPx;

    public KeyboardEdgeExclusion(int keysBottomInsetPx, int keysHeightPx) {
        this.keysBottomInsetPx = keysBottomInsetPx;
        this.keysHeightPx = keysHeightPx;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyboardEdgeExclusion)) {
            return false;
        }
        KeyboardEdgeExclusion other = (KeyboardEdgeExclusion) obj;
        // Equal only when both the inset and the height match.
        if (this.keysBottomInsetPx == other.keysBottomInsetPx) {
            return this.keysHeightPx == other.keysHeightPx;
        }
        return false;
    }

    public final int hashCode() {
        // Computes the bottom inset's hash times 31 plus the height's hash. Since Integer.hashCode
        // returns the value itself, inset 10 and height 300 give 10*31+300 = 610.
        return Integer.hashCode(this.keysHeightPx) + Integer.hashCode(this.keysBottomInsetPx) * 31;
    }

    public final String toString() {
        // Prints KeyboardEdgeExclusion(keysBottomInsetPx=10, keysHeightPx=300) through a shared
        // helper that takes the two ints and the three text pieces.
        return CameraState$Type$EnumUnboxingLocalUtility.m(this.keysBottomInsetPx, this.keysHeightPx, "KeyboardEdgeExclusion(keysBottomInsetPx=", ", keysHeightPx=", ")");
    }
}
