/*
 * Immutable value holding one summary of latency samples: a sample count plus millisecond
 * statistics for total time (median, p95, max), wait p95 and execution p95. equals and hashCode
 * cover all six fields, and toString prints them in a Summary(name=value, ...) form.
 */
package com.melrorio.xime.service;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import com.melrorio.xime.model.InputPlan$$ExternalSyntheticOutline0;

public final class InputLatencyWindow$Summary {
    public final int samples;
    public final long totalMedianMs;
    public final long totalP95Ms;
    public final long totalMaxMs;
    public final long waitP95Ms;
    public final long executionP95Ms;

    /**
     * The parameter order differs from the field order: totalMedianMs comes first and samples
     * second. Callers must pass the median before the count, or the two values end up swapped.
     */
    public InputLatencyWindow$Summary(long totalMedianMs, int samples, long totalP95Ms, long totalMaxMs, long waitP95Ms, long executionP95Ms) {
        this.samples = samples;
        this.totalMedianMs = totalMedianMs;
        this.totalP95Ms = totalP95Ms;
        this.totalMaxMs = totalMaxMs;
        this.waitP95Ms = waitP95Ms;
        this.executionP95Ms = executionP95Ms;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InputLatencyWindow$Summary)) {
            return false;
        }
        InputLatencyWindow$Summary other = (InputLatencyWindow$Summary) obj;
        // Fields are checked in a fixed order, and the first mismatch ends the comparison.
        if (this.samples != other.samples) {
            return false;
        }
        if (this.totalMedianMs != other.totalMedianMs) {
            return false;
        }
        if (this.totalP95Ms != other.totalP95Ms) {
            return false;
        }
        if (this.totalMaxMs != other.totalMaxMs) {
            return false;
        }
        if (this.waitP95Ms != other.waitP95Ms) {
            return false;
        }
        return this.executionP95Ms == other.executionP95Ms;
    }

    public final int hashCode() {
        // Folds the six fields in the same order equals checks them, starting with the sample
        // count times 31 and adding the execution p95 hash last, so equal summaries give equal
        // hashes.
        return Long.hashCode(this.executionP95Ms) + MapInfo$$ExternalSyntheticOutline0.m(MapInfo$$ExternalSyntheticOutline0.m(MapInfo$$ExternalSyntheticOutline0.m(MapInfo$$ExternalSyntheticOutline0.m(Integer.hashCode(this.samples) * 31, 31, this.totalMedianMs), 31, this.totalP95Ms), 31, this.totalMaxMs), 31, this.waitP95Ms);
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("Summary(samples=");
        builder.append(this.samples);
        builder.append(", totalMedianMs=");
        builder.append(this.totalMedianMs);
        // The helper is given the builder, a label, a value and the next label, so the output
        // continues as ", totalP95Ms=40, totalMaxMs=" before the max is appended.
        InputPlan$$ExternalSyntheticOutline0.m(builder, ", totalP95Ms=", this.totalP95Ms, ", totalMaxMs=");
        builder.append(this.totalMaxMs);
        InputPlan$$ExternalSyntheticOutline0.m(builder, ", waitP95Ms=", this.waitP95Ms, ", executionP95Ms=");
        // Appends the last field and the closing parenthesis and returns the finished text, e.g.
        // Summary(samples=3, totalMedianMs=12, totalP95Ms=40, totalMaxMs=55, waitP95Ms=5,
        // executionP95Ms=30).
        return MapInfo$$ExternalSyntheticOutline0.m(this.executionP95Ms, ")", builder);
    }
}
