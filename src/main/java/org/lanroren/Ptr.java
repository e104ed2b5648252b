/*
 * A step animation with no running time: it holds the initial value until p milliseconds have
 * passed, then jumps straight to the target.
 */
package org.lanroren;

import androidx.compose.animation.core.AnimationVector;
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec;

public class Ptr implements VectorizedDurationBasedAnimationSpec {
    public int p;

    public Ptr() {
    }

    public Ptr(int p) {
        this.p = p;
    }

    /**
     * The second argument is ignored.
     */
    public Ptr(int p, int unused) {
        this.p = p;
    }

    @Override
    public int getDelayMillis() {
        return this.p;
    }

    @Override
    public int getDurationMillis() {
        return 0;
    }

    @Override
    public AnimationVector getValueFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        // Milliseconds to nanoseconds: a p of 250 switches at 250,000,000 ns; the long cast keeps
        // a large p from overflowing int.
        long delayNanos = (long)this.p * 1000000L;
        return (playTimeNanos >= delayNanos) ? targetValue : initialValue;
    }

    @Override
    public AnimationVector getVelocityFromNanos(long playTimeNanos, AnimationVector initialValue, AnimationVector targetValue, AnimationVector initialVelocity) {
        // Always returns the initial velocity, whatever the play time.
        return initialVelocity;
    }
}
