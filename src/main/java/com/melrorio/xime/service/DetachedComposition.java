/*
 * Immutable start and end pair with value equality, hashing and a readable toString.
 */
package com.melrorio.xime.service;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class DetachedComposition {
    public final int start;
    public final int end;

    public DetachedComposition(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DetachedComposition)) {
            return false;
        }
        DetachedComposition composition = (DetachedComposition) o;
        // Equal only when both start and end match; the order of the two checks does not affect
        // the result.
        if (start != composition.start) {
            return false;
        }
        return end == composition.end;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the value itself, so start 2 and end 5 give 2 * 31 + 5 = 67.
        int result = Integer.hashCode(start) * 31;
        return Integer.hashCode(end) + result;
    }

    @Override
    public final String toString() {
        return CameraState$Type$EnumUnboxingLocalUtility.m(start, end, "DetachedComposition(start=", ", end=", ")");
    }
}
