/*
 * Comparator over boxed integer indices that orders each index by the float stored at that
 * position in raw. A $r8$classId of 0 gives ascending order, and any other value gives descending
 * order.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.Comparator;

/** 按 raw 中的值排序下标：0 为升序，其余为降序。 */
public final class GapNet$Companion$snap$$inlined$sortedBy$1 implements Comparator {
    public final int $r8$classId;

    public final float[] raw;

    public GapNet$Companion$snap$$inlined$sortedBy$1(float[] raw, int classId) {
        this.$r8$classId = classId;
        this.raw = raw;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Each element must be a Number holding a valid index into raw, or the lookup throws.
        int firstIndex = ((Number) first).intValue();
        int secondIndex = ((Number) second).intValue();
        switch (this.$r8$classId) {
            case 0:
                // For example, with raw={3,1,2}, the indices 0,1,2 sort to 1,2,0.
                return Float.valueOf(this.raw[firstIndex]).compareTo(Float.valueOf(this.raw[secondIndex]));
            default:
                // The operands are swapped here, so the same raw={3,1,2} sorts the indices to
                // 0,2,1. Float.compareTo ranks NaN above every other value.
                return Float.valueOf(this.raw[secondIndex]).compareTo(Float.valueOf(this.raw[firstIndex]));
        }
    }
}
