/*
 * Stores per-row unit widths for the letter area and derives a LetterRowGeometry from them. It
 * splits the space the middle and bottom rows leave against a ten-unit row, using a shift that is
 * clamped first.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.ArrayList;

import kotlin.ranges.RangesKt;

/** 字母区各行的单位宽度（[rowUnits]），[geometry] 据此算出行几何。 */
public final class LetterKeyboardFrame {
    public final ArrayList rowUnits;

    public LetterKeyboardFrame(ArrayList rowUnits) {
        this.rowUnits = rowUnits;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof LetterKeyboardFrame) && this.rowUnits.equals(((LetterKeyboardFrame) obj).rowUnits);
    }

    /**
     * rowUnits needs at least three entries: index 1 is the middle row and index 2 the bottom row.
     * Example with rows [10, 9, 7], unitDp 4 and shift 0: the fraction is 0.5, the middle spare of
     * 1 gives a 2dp inset and a 2dp end inset, and the bottom spare of 3 gives outer weight 1.5,
     * delete weight 1.5 and bottom letter weight 7.
     */
    public final LetterRowGeometry geometry(float unitDp, float shift) {
        // Clamping to [-1, 1] keeps the inset fraction within [0.25, 0.75]: shift 1 gives 0.25 and
        // shift -1 gives 0.75.
        float clampedShift = RangesKt.coerceIn(shift, -1.0f, 1.0f);
        float insetFraction = 0.5f - (0.25f * clampedShift);
        ArrayList rowUnits = this.rowUnits;
        float middleRowSpare = 10.0f - ((Number) rowUnits.get(1)).floatValue();
        float middleRowInset = middleRowSpare * insetFraction;
        float bottomRowSpare = 10.0f - ((Number) rowUnits.get(2)).floatValue();
        float outerWeight = bottomRowSpare * insetFraction;
        return new LetterRowGeometry(unitDp * middleRowInset, outerWeight, (middleRowSpare - middleRowInset) * unitDp, bottomRowSpare - outerWeight, ((Number) rowUnits.get(2)).intValue());
    }

    @Override
    public final int hashCode() {
        return this.rowUnits.hashCode();
    }

    @Override
    public final String toString() {
        return "LetterKeyboardFrame(rowUnits=" + this.rowUnits + ")";
    }
}
