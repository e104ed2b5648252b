/*
 * Immutable int x, y pair that the candidate comparators rank; equality and hash use both
 * coordinates.
 */
package com.melrorio.xime.ui.keyboard;

public final class HardwareCandidatePosition {
    public final int x;
    public final int y;

    public HardwareCandidatePosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Equal to itself without checking fields; null or any object that is not a
     * HardwareCandidatePosition is unequal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof HardwareCandidatePosition)) {
                return false;
            }
            HardwareCandidatePosition position = (HardwareCandidatePosition)obj;
            if (this.x != position.x || this.y != position.y) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return "HardwareCandidatePosition(x=" + this.x + ", y=" + this.y + ')';
    }

    @Override
    public final int hashCode() {
        // Computes x × 31 + y; e.g. (2, 5) gives 67, the same hash as (0, 67).
        return Integer.hashCode(this.y) + Integer.hashCode(this.x) * 31;
    }
}
