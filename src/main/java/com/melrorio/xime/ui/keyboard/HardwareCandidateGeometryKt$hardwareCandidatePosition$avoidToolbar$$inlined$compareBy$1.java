/*
 * Compares two HardwareCandidatePosition values by the result of
 * InfoPanelKt.hardwareCandidatePosition$avoidToolbar$overlap for the stored edges and measured
 * size, smallest first. Unlike the caret line comparators, it holds the rectangle as four long
 * edges rather than a HardwareCandidateExclusion.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.Comparator;

/** Orders candidate positions by their overlap with the toolbar bounds. */
public final class HardwareCandidateGeometryKt$hardwareCandidatePosition$avoidToolbar$$inlined$compareBy$1
        implements Comparator {
    public final long $bottom$inlined;
    public final int $measuredHeight$inlined;
    public final int $measuredWidth$inlined;
    public final long $right$inlined;
    public final long $top$inlined;
    public final long $left$inlined;

    /**
     * The parameters arrive as right, left, width, bottom, height, top. The helper takes width,
     * right, left, height, bottom, top and then the position. Swapping two long edges still
     * compiles, so match each argument by name.
     */
    public HardwareCandidateGeometryKt$hardwareCandidatePosition$avoidToolbar$$inlined$compareBy$1(
            long right, long left, int measuredWidth, long bottom, int measuredHeight, long top
    ) {
        this.$measuredWidth$inlined = measuredWidth;
        this.$right$inlined = right;
        this.$left$inlined = left;
        this.$measuredHeight$inlined = measuredHeight;
        this.$bottom$inlined = bottom;
        this.$top$inlined = top;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // The helper's result is compared with its own compareTo, and that sign is the ordering.
        // An element that is not a HardwareCandidatePosition throws ClassCastException.
        return InfoPanelKt.hardwareCandidatePosition$avoidToolbar$overlap(
                       this.$measuredWidth$inlined,
                       this.$right$inlined,
                       this.$left$inlined,
                       this.$measuredHeight$inlined,
                       this.$bottom$inlined,
                       this.$top$inlined,
                       (HardwareCandidatePosition) obj
               )
               .compareTo(
                       InfoPanelKt.hardwareCandidatePosition$avoidToolbar$overlap(
                               this.$measuredWidth$inlined,
                               this.$right$inlined,
                               this.$left$inlined,
                               this.$measuredHeight$inlined,
                               this.$bottom$inlined,
                               this.$top$inlined,
                               (HardwareCandidatePosition) obj2
                       )
               );
    }
}
