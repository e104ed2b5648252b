package com.melrorio.xime.service;

import kotlin.ranges.RangesKt;
import kotlin.math.MathKt;

/**
 * Drag position along one axis that carries the sub-pixel remainder of each
 * move into the next one.
 */
public final class FloatingDragAxis {
    public static final float TrackingThreshold = 0.65f;

    public float remainder;
    public Object lastPosition;

    /** Move by a buffered delta; returns the new position within the bounds. */
    public int move(int position, float delta, int minimum, int maximum) {
        Integer last = (Integer) lastPosition;
        // The remainder is carried only if nothing else moved the position since the last call.
        // Otherwise it is dropped.
        if (last == null || last != position) remainder = 0f;
        // Clamping happens before rounding, so the remainder can never push past the bounds. For
        // example, 10 + 0.3 + 0.4 = 10.7 rounds to 11 and leaves a remainder of -0.3.
        float value = RangesKt.coerceIn((float) position + remainder + delta, (float) minimum, (float) maximum);
        int rounded = MathKt.roundToInt(value);
        remainder = value - rounded;
        lastPosition = rounded;
        return rounded;
    }

    /**
     * Whether a position has been recorded and the carried remainder
     * reaches the threshold.
     */
    public boolean accepted() {
        return lastPosition != null && remainder >= TrackingThreshold;
    }
}
