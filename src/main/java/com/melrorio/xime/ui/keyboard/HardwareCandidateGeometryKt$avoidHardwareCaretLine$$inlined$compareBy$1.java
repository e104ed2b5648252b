/*
 * Compares two HardwareCandidatePosition values by the long that
 * InfoPanelKt.avoidHardwareCaretLine$overlap returns for the stored card size, rectangle and gap.
 * A sort with it puts the smallest value first. The thenBy comparator in this package uses it as
 * its primary key.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.Comparator;

/** Orders candidate positions by their overlap with the caret line (widened by the gap). */
public final class HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$compareBy$1 implements Comparator {
    public final HardwareCandidateExclusion $caretLine$inlined;
    public final int $cardHeight$inlined;
    public final int $cardWidth$inlined;
    public final int $gap$inlined;

    /**
     * The parameters arrive as rectangle, gap, width, height. The helper call instead takes width,
     * height, position, rectangle, gap, so keep that order when editing.
     */
    public HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$compareBy$1(
            HardwareCandidateExclusion caretLine, int gap, int cardWidth, int cardHeight
    ) {
        this.$caretLine$inlined = caretLine;
        this.$gap$inlined = gap;
        this.$cardWidth$inlined = cardWidth;
        this.$cardHeight$inlined = cardHeight;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Boxing both values and calling compareTo gives the same sign as Long.compare. Each call
        // recomputes both values, and an element that is not a HardwareCandidatePosition throws
        // ClassCastException.
        return Long.valueOf(
                       InfoPanelKt.avoidHardwareCaretLine$overlap(
                               this.$cardWidth$inlined, this.$cardHeight$inlined, (HardwareCandidatePosition) obj,
                               this.$caretLine$inlined, this.$gap$inlined
                       )
               )
               .compareTo(
                       Long.valueOf(
                               InfoPanelKt.avoidHardwareCaretLine$overlap(
                                       this.$cardWidth$inlined,
                                       this.$cardHeight$inlined,
                                       (HardwareCandidatePosition) obj2,
                                       this.$caretLine$inlined,
                                       this.$gap$inlined
                               )
                       )
               );
    }
}
