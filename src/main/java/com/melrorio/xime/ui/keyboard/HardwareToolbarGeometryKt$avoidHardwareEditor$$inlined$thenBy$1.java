/*
 * A comparator whose mode field picks one of four rules. Modes 0 and 2 and the default mode first
 * run a delegate comparator and break ties by distance to a preferred point: squared Euclidean
 * distance for mode 0 and the default, vertical distance for mode 2. Mode 1 ranks Rational ratios
 * against a target rectangle built by the second constructor. Each ratio is fitted into the
 * reference ratio's box (4:3 when none is given). Ratios whose box covers the target win, the
 * smaller of two covering boxes wins, and otherwise more overlap wins. The first constructor
 * serves the delegate modes and the second constructor sets up mode 1.
 */
package com.melrorio.xime.ui.keyboard;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;

public final class HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$thenBy$1 implements Comparator {
    // Selects which comparison compare() performs.
    public final int mode;
    /**
     * Holds the tie-break point for modes 0 and default, the caret position for mode 2, and the
     * reference Rational for mode 1.
     */
    public final Object preferred;
    /**
     * Holds the primary comparator for the delegate modes, or the target RectF for mode 1.
     */
    public final Object delegate;

    /**
     * Nothing is checked here, so a delegate or preferred object that does not match the mode only
     * fails with ClassCastException at the first compare.
     */
    public HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$thenBy$1(Comparator comparator, Object preferred, int mode) {
        this.mode = mode;
        this.delegate = comparator;
        this.preferred = preferred;
    }

    @Override
    public final int compare(Object first, Object second) {
        int mode = this.mode;
        Object preferred = this.preferred;
        Object delegate = this.delegate;
        switch (mode) {
            case 0:
                HardwareToolbarOffset target = (HardwareToolbarOffset) preferred;
                float targetY = target.y;
                float targetX = target.x;
                // Only offsets whose overlap compares equal fall through to the distance
                // tie-break.
                int compare = ((HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$compareBy$1) delegate).compare(first, second);
                if (compare == 0) {
                    // Tie-break by squared distance to the preferred offset.
                    float dx1 = ((HardwareToolbarOffset) first).x - targetX;
                    float dy1 = ((HardwareToolbarOffset) first).y - targetY;
                    // The square root is left out because it does not change the order; with
                    // target (0,0), offset (1,1) gives 2 and (0,2) gives 4, so (1,1) sorts first.
                    Float distance1 = Float.valueOf((dy1 * dy1) + (dx1 * dx1));
                    float dx2 = ((HardwareToolbarOffset) second).x - targetX;
                    float dy2 = ((HardwareToolbarOffset) second).y - targetY;
                    compare = distance1.compareTo(Float.valueOf((dy2 * dy2) + (dx2 * dx2)));
                }
                return compare;
            case 1:
                Rational rational = (Rational) first;
                Rational rational2 = (Rational) second;
                RectF targetArea = (RectF) delegate;
                // Equal ratios return 0 at once, before any rectangle is built.
                if (rational.equals(rational2)) {
                    return 0;
                }
                RectF transformedMappingArea = getTransformedMappingArea(rational);
                RectF transformedMappingArea2 = getTransformedMappingArea(rational2);
                boolean secondCovers = false;
                // A box covers the target only when both its width and its height are at least the
                // target's.
                boolean firstCovers = (transformedMappingArea.width() < targetArea.width() || transformedMappingArea.height() < targetArea.height()) ? false : true;
                if ((transformedMappingArea2.width() >= targetArea.width()) && transformedMappingArea2.height() >= targetArea.height()) {
                    secondCovers = true;
                }
                if (firstCovers && secondCovers) {
                    // When both boxes cover, the smaller area sorts first; signum keeps the result
                    // at -1, 0 or 1.
                    return (int) Math.signum(transformedMappingArea.width() * transformedMappingArea.height() - transformedMappingArea2.width() * transformedMappingArea2.height());
                }
                if (firstCovers) {
                    return -1;
                }
                if (secondCovers) {
                    return 1;
                }
                // When neither box covers, the sign is negated so that the larger overlap with the
                // target sorts first.
                return -(int) Math.signum(getOverlappingAreaSize(transformedMappingArea, targetArea) - getOverlappingAreaSize(transformedMappingArea2, targetArea));
            case 2:
                int caretY = ((HardwareCandidatePosition) preferred).y;
                int compare2 = ((HardwareCandidateGeometryKt$avoidHardwareCaretLine$$inlined$thenBy$1) delegate).compare(first, second);
                if (compare2 != 0) {
                    return compare2;
                }
                // Ties are broken by absolute vertical distance from the caret row, so positions
                // closer to caretY come first.
                return Integer.valueOf(Math.abs(((HardwareCandidatePosition) first).y - caretY)).compareTo(Integer.valueOf(Math.abs(((HardwareCandidatePosition) second).y - caretY)));
            default:
                HardwareCandidatePosition position = (HardwareCandidatePosition) preferred;
                int positionY = position.y;
                int positionX = position.x;
                int compare3 = ((HardwareCandidateGeometryKt$hardwareCandidatePosition$avoidToolbar$$inlined$compareBy$1) delegate).compare(first, second);
                if (compare3 != 0) {
                    return compare3;
                }
                // The differences and squares are computed in double, so large int coordinates
                // cannot overflow when squared.
                double dx1 = (double) ((HardwareCandidatePosition) first).x - positionX;
                double dy1 = (double) ((HardwareCandidatePosition) first).y - positionY;
                Double distance1 = Double.valueOf(dy1 * dy1 + dx1 * dx1);
                double dx2 = (double) ((HardwareCandidatePosition) second).x - positionX;
                double dy2 = (double) ((HardwareCandidatePosition) second).y - positionY;
                return distance1.compareTo(Double.valueOf(dy2 * dy2 + dx2 * dx2));
        }
    }

    /**
     * Fits the ratio inside a box of preferred numerator by preferred denominator. A wider ratio
     * keeps the full width and shrinks the height, and a narrower one keeps the height and shrinks
     * the width. With reference 4:3, ratio 16:9 gives 4 by 9*4/16 = 2.25, and 1:1 gives 1*3/1 = 3
     * by 3.
     */
    public RectF getTransformedMappingArea(Rational rational) {
        Rational preferred = (Rational) this.preferred;
        if (rational.floatValue() == preferred.floatValue()) {
            return new RectF(0.0f, 0.0f, (float) preferred.getNumerator(), (float) preferred.getDenominator());
        }
        if (rational.floatValue() > preferred.floatValue()) {
            return new RectF(0.0f, 0.0f, (float) preferred.getNumerator(), (float) rational.getDenominator() * preferred.getNumerator() / rational.getNumerator());
        }
        return new RectF(0.0f, 0.0f, (float) rational.getNumerator() * preferred.getDenominator() / rational.getDenominator(), (float) preferred.getDenominator());
    }

    /**
     * preferred must be assigned before getTransformedMappingArea runs, because that method reads
     * it to build the target from the first ratio.
     */
    public HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$thenBy$1(Rational rational, Rational rational2) {
        this.mode = 1;
        if (rational2 == null) {
            rational2 = new Rational(4, 3);
        }
        this.preferred = rational2;
        this.delegate = getTransformedMappingArea(rational);
    }

    /**
     * Both rectangles start at the origin here, so their overlap is simply the smaller width times
     * the smaller height.
     */
    public static float getOverlappingAreaSize(RectF rectF, RectF rectF2) {
        return (rectF.width() < rectF2.width() ? rectF.width() : rectF2.width()) * (rectF.height() < rectF2.height() ? rectF.height() : rectF2.height());
    }
}
