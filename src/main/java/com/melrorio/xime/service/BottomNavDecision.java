/*
 * Immutable pair of ints, kind and step, with value equality and a toString that prints both.
 */
package com.melrorio.xime.service;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;


public final class BottomNavDecision {
    public final int kind;
    public final int step;

    public BottomNavDecision(int kind, int step) {
        this.kind = kind;
        this.step = step;
    }

    @Override
    public final boolean equals(Object o) {
        // Two decisions are equal only when both kind and step match.
        if (this != o) {
            if (o instanceof BottomNavDecision) {
                BottomNavDecision decision = (BottomNavDecision) o;
                if (kind == decision.kind && step == decision.step) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Only kind and step feed the hash, the same two fields that equals compares.
        int result = ZoomValue$$ExternalSyntheticOutline0.ordinal(kind) * 31;
        return Integer.hashCode(step) + result;
    }

    @Override
    public final String toString() {
        return "BottomNavDecision(kind=" + kind + ", step=" + step
                + ")";
    }
}
