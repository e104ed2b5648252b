/*
 * Immutable value holding the dp sizes used to draw the resize frame: stroke width, edge-handle
 * thickness and length, and the corner brackets' thickness and leg length. Equality and hashing
 * are field-wise over all five floats.
 */
package com.melrorio.xime.ui.keyboard;

/** Stroke, handle and corner-bracket sizes of the resize frame, in dp. */
public final class ResizeFrameStyle {
    public final float strokeDp;
    public final float handleThicknessDp;
    public final float handleLengthDp;
    public final float bracketThicknessDp;
    public final float cornerLegDp;

    public ResizeFrameStyle(float strokeDp, float handleThicknessDp, float handleLengthDp, float bracketThicknessDp, float cornerLegDp) {
        this.strokeDp = strokeDp;
        this.handleThicknessDp = handleThicknessDp;
        this.handleLengthDp = handleLengthDp;
        this.bracketThicknessDp = bracketThicknessDp;
        this.cornerLegDp = cornerLegDp;
    }

    /**
     * Only the handle thickness has an accessor; the other fields are read directly.
     */
    public final float getHandleThicknessDp() {
        return handleThicknessDp;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ResizeFrameStyle)) {
            return false;
        } else {
            ResizeFrameStyle style = (ResizeFrameStyle) obj;
            // Each float is compared with Float.compare, so NaN equals NaN and 0.0 differs from
            // -0.0, matching the Float.hashCode used for hashing.
            if (Float.compare(this.strokeDp, style.strokeDp) != 0) {
                return false;
            } else if (Float.compare(this.handleThicknessDp, style.handleThicknessDp) != 0) {
                return false;
            } else if (Float.compare(this.handleLengthDp, style.handleLengthDp) != 0) {
                return false;
            } else if (Float.compare(this.bracketThicknessDp, style.bracketThicknessDp) != 0) {
                return false;
            } else {
                return Float.compare(this.cornerLegDp, style.cornerLegDp) == 0;
            }
        }
    }

    public int hashCode() {
        // The five fields are folded in declaration order with multiplier 31, consistent with
        // equals.
        int result = Float.hashCode(this.strokeDp);
        result = result * 31 + Float.hashCode(this.handleThicknessDp);
        result = result * 31 + Float.hashCode(this.handleLengthDp);
        result = result * 31 + Float.hashCode(this.bracketThicknessDp);
        return result * 31 + Float.hashCode(this.cornerLegDp);
    }

    public String toString() {
        // Prints every field by name with its dp value.
        return "ResizeFrameStyle(strokeDp="
                + this.strokeDp
                + ", handleThicknessDp="
                + this.handleThicknessDp
                + ", handleLengthDp="
                + this.handleLengthDp
                + ", bracketThicknessDp="
                + this.bracketThicknessDp
                + ", cornerLegDp="
                + this.cornerLegDp
                + ")";
    }
}
