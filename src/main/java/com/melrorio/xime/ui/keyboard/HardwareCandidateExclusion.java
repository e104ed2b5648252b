/*
 * Immutable rectangle given by left, top, right and bottom ints. The caret line comparators in
 * this package measure positions against it, both as the caret line and as the toolbar. Equality
 * and hash use all four edges.
 */
package com.melrorio.xime.ui.keyboard;

/** 排除区域。 */
public final class HardwareCandidateExclusion {
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    /**
     * Nothing here checks that left is at most right or that top is at most bottom.
     */
    public HardwareCandidateExclusion(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof HardwareCandidateExclusion)) {
                return false;
            }
            HardwareCandidateExclusion exclusion = (HardwareCandidateExclusion)obj;
            if (this.left != exclusion.left || this.top != exclusion.top || this.right != exclusion.right || this.bottom != exclusion.bottom) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return "HardwareCandidateExclusion(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ')';
    }

    @Override
    public final int hashCode() {
        // Computes ((left × 31 + top) × 31 + right) × 31 + bottom with int wraparound; e.g. edges
        // 1, 2, 3, 4 give 31810.
        return Integer.hashCode(this.bottom)
                + (Integer.hashCode(this.right) + (Integer.hashCode(this.top) + Integer.hashCode(this.left) * 31) * 31) * 31;
    }
}
