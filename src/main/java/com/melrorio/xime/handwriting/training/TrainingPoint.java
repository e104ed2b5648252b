/*
 * An immutable value holding two float coordinates and a long t. Equality, hashing and text form
 * all use these three fields.
 */
package com.melrorio.xime.handwriting.training;

public final class TrainingPoint {
    public final float x;
    public final float y;
    public final long t;

    public TrainingPoint(float x, float y, long t) {
        this.x = x;
        this.y = y;
        this.t = t;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrainingPoint)) {
            return false;
        }
        TrainingPoint trainingPoint = (TrainingPoint) other;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, unlike ==, which keeps
        // equals consistent with hashCode.
        return Float.compare(this.x, trainingPoint.x) == 0 && Float.compare(this.y, trainingPoint.y) == 0 && this.t == trainingPoint.t;
    }

    public final int hashCode() {
        // Combines x, then y, then t, each step multiplied by 31.
        return Long.hashCode(this.t) + ((Float.hashCode(this.y) + (Float.hashCode(this.x) * 31)) * 31);
    }

    public final String toString() {
        return "TrainingPoint(x=" + this.x + ", y=" + this.y + ", t=" + this.t + ")";
    }
}
