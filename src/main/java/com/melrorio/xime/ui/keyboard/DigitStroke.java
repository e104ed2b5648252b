package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;

import coil.util._Bitmaps;

import it.krzeminski.snakeyaml.engine.kmp.api.LoadSettings$$ExternalSyntheticLambda1;

import java.util.Iterator;
import java.util.Map;

import kotlin.collections.MapsKt__MapsKt;
import kotlin.text.StringsKt;

import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;

/**
 * Builds a digit string as a pointer moves across key rectangles. The string starts with the first
 * character.
 */
public final class DigitStroke {
    public final long start;
    public final StringBuilder digits;
    public long previous;
    public float reach;
    public final Map<Character, Rect> keys;
    public final Rect grid;
    public final float keySize;
    public final float step;

    /**
     * keys must not be empty, or construction throws. keySize is the smallest key side. step is a
     * quarter of it but at least 1, so a 60-unit key gives 15. grid is the bounding box of all
     * keys.
     */
    public DigitStroke(Map<Character, Rect> keys, long start, char first) {
        this.keys = keys;
        this.start = start;
        this.previous = start;
        Iterator<Rect> it = keys.values().iterator();
        if (it.hasNext()) {
            float minDimension = it.next().getMinDimension();
            while (it.hasNext()) {
                minDimension = Math.min(minDimension, it.next().getMinDimension());
            }
            this.keySize = minDimension;
            float f = minDimension / 4.0f;
            this.step = f < 1.0f ? 1.0f : f;
            Iterator<Rect> rects = this.keys.values().iterator();
            if (!rects.hasNext()) {
                _UtilJvmKt$$ExternalSyntheticLambda0.m$5("Empty collection can't be reduced.");
                throw null;
            }
            Rect bounds = rects.next();
            while (rects.hasNext()) {
                Rect rect = rects.next();
                bounds = new Rect(Math.min(bounds.left, rect.left), Math.min(bounds.top, rect.top), Math.max(bounds.right, rect.right), Math.max(bounds.bottom, rect.bottom));
            }
            this.grid = bounds;
            this.digits = new StringBuilder().append(first);
            return;
        }
        LoadSettings$$ExternalSyntheticLambda1.m();
        throw null;
    }

    /**
     * An Offset packs x as float bits in the high 32 bits and y in the low 32. Both are clamped
     * into grid and repacked the same way.
     */
    public final long clamp_MK_Hz9U(long position) {
        float x = Float.intBitsToFloat((int) (position >> 32));
        Rect rect = this.grid;
        float clampedX = MapsKt__MapsKt.coerceIn(x, rect.left, rect.right);
        float y = Float.intBitsToFloat((int) (position & 4294967295L));
        Rect rect2 = this.grid;
        float clampedY = MapsKt__MapsKt.coerceIn(y, rect2.top, rect2.bottom);
        long xBits = ((long) Float.floatToRawIntBits(clampedX)) << 32;
        long yBits = Float.floatToRawIntBits(clampedY) & 4294967295L;
        return xBits | yBits;
    }

    public final void move_k_4lQ0M(long position) {
        // reach is measured from start using the unclamped position and never decreases.
        this.reach = Math.max(this.reach, Offset.getDistance_impl(Offset.minus_MK_Hz9U(position, this.start)));
        final long clamped = clamp_MK_Hz9U(position);
        // Walk from the previous point in small steps so fast moves don't skip keys.
        int stepCount = (int) ((float) Math.ceil(Offset.getDistance_impl(Offset.minus_MK_Hz9U(clamped, this.previous)) / this.step));
        // A zero-length move still samples the endpoint once.
        if (stepCount < 1) {
            stepCount = 1;
        }
        int i = 1;
        if (1 <= stepCount) {
            while (true) {
                int nextIndex = i + 1;
                // Fractions run from 1/n to 1, so the previous point is not sampled again. For
                // example, a distance of 50 with step 15 samples at 1/4, 2/4, 3/4 and 1.
                final long point = _Bitmaps.lerp_Wko1d7g(this.previous, clamped, (float) i / stepCount);
                Map.Entry<Character, Rect> hit = null;
                Iterator<Map.Entry<Character, Rect>> entries = this.keys.entrySet().iterator();
                while (true) {
                    if (!entries.hasNext()) {
                        break;
                    }
                    Map.Entry<Character, Rect> candidate = entries.next();
                    if (candidate.getValue().contains_k_4lQ0M(point)) {
                        hit = candidate;
                        break;
                    }
                }
                Map.Entry<Character, Rect> entry = hit;
                // Only the first rectangle containing the point, in map order, is checked. The
                // same key is never appended twice in a row. The point must lie inside the key
                // shrunk by 18% of its smaller side on each edge, so a 100-unit key counts only
                // its inner 64.
                if (entry != null && entry.getKey().charValue() != StringsKt.last(this.digits) && entry.getValue().inflate(-(entry.getValue().getMinDimension() * 0.18f)).contains_k_4lQ0M(point)) {
                    this.digits.append(entry.getKey().charValue());
                }
                if (i == stepCount) {
                    break;
                } else {
                    i = nextIndex;
                }
            }
        }
        // The clamped position is kept, so the next walk starts inside grid.
        this.previous = clamped;
    }
}
