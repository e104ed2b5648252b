/*
 * Immutable value of four ints with field-by-field equality, a matching hash and a readable text
 * form.
 */
package com.melrorio.xime.speech;

public final class Region {
    public final int f0;
    public final int f1;
    public final int s0;
    public final int s1;

    public Region(int f0, int f1, int s0, int s1) {
        this.f0 = f0;
        this.f1 = f1;
        this.s0 = s0;
        this.s1 = s1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Region)) {
            return false;
        }
        Region region = (Region) o;
        return f0 == region.f0 && f1 == region.f1 && s0 == region.s0 && s1 == region.s1;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31, so equal Regions always hash
        // equally.
        int result = Integer.hashCode(f0);
        result = result * 31 + Integer.hashCode(f1);
        result = result * 31 + Integer.hashCode(s0);
        return result * 31 + Integer.hashCode(s1);
    }

    @Override
    public final String toString() {
        return "Region(f0=" + f0 + ", f1=" + f1 + ", s0=" + s0 + ", s1=" + s1 + ")";
    }
}
