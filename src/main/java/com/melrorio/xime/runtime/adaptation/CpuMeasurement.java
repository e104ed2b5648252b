/*
 * Value holding two nanosecond timings, single and dual, with equality and hashing over both plus
 * a fixed version.
 */
package com.melrorio.xime.runtime.adaptation;

/** CPU measurement. */
public final class CpuMeasurement {
    public final long singleNs;
    public final long dualNs;
    /**
     * Always 1 on every instance, so it never makes two measurements unequal, but it still feeds
     * the hash and the string form.
     */
    private final int version = 1;

    public CpuMeasurement(long singleNs, long dualNs) {
        this.singleNs = singleNs;
        this.dualNs = dualNs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CpuMeasurement o)) return false;
        return singleNs == o.singleNs && dualNs == o.dualNs && version == o.version;
    }

    @Override
    public int hashCode() {
        int r = Long.hashCode(singleNs);
        r = 31 * r + Long.hashCode(dualNs);
        return 31 * r + Integer.hashCode(version);
    }

    @Override
    public String toString() {
        return "CpuMeasurement(singleNs=" + singleNs + ", dualNs=" + dualNs + ", version=" + version + ')';
    }
}
