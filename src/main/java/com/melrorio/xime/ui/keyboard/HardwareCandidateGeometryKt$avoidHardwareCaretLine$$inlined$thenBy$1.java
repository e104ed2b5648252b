/*
 * Two-key comparator for HardwareCandidatePosition values. The caret line comparator decides
 * first. Only when it reports a tie does the same avoidHardwareCaretLine$overlap helper rank the
 * two positions against the toolbar rectangle, smaller value first.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.Comparator;

/** Breaks ties of the caret line ordering by overlap with the toolbar. */
public final class HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$thenBy$1 implements Comparator {
    public final int $cardHeight$inlined;
    public final int $cardWidth$inlined;
    /**
     * Primary key; any nonzero result it gives is returned unchanged.
     */
    public final HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$compareBy$1 $this_thenBy;
    public final HardwareCandidateExclusion $toolbar$inlined;

    public HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$thenBy$1(
            HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$compareBy$1 primary,
            HardwareCandidateExclusion toolbar, int cardWidth, int cardHeight
    ) {
        this.$this_thenBy = primary;
        this.$toolbar$inlined = toolbar;
        this.$cardWidth$inlined = cardWidth;
        this.$cardHeight$inlined = cardHeight;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // E.g. if both positions get 0 from the caret line pass but 5 and 0 from the toolbar pass,
        // the result is positive and the second position sorts first.
        int i = this.$this_thenBy.compare(obj, obj2);
        // The toolbar pass passes a gap of 0, while the caret line pass uses the gap stored in the
        // primary comparator.
        return i == 0 ? Long.valueOf(
                               InfoPanelKt.avoidHardwareCaretLine$overlap(
                                       this.$cardWidth$inlined,
                                       this.$cardHeight$inlined,
                                       (HardwareCandidatePosition) obj,
                                       this.$toolbar$inlined,
                                       0
                               )
                       )
                       .compareTo(
                               Long.valueOf(
                                       InfoPanelKt.avoidHardwareCaretLine$overlap(
                                               this.$cardWidth$inlined,
                                               this.$cardHeight$inlined,
                                               (HardwareCandidatePosition) obj2,
                                               this.$toolbar$inlined,
                                               0
                                       )
                               )
                       )
                : i;
    }
}
