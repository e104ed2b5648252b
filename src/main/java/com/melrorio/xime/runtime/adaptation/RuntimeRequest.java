/*
 * A requested value paired with an int origin code. Equality needs both to match, and value must
 * be non-null.
 */
package com.melrorio.xime.runtime.adaptation;

/** Runtime request. */
public final class RuntimeRequest<T> {
    
    public final T value;

    // 1 = saved unattributed, 2 = current default
    public final int origin;

    public RuntimeRequest(int origin, T value) {
        this.value = value;

        this.origin = origin;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RuntimeRequest<?> o)) return false;
        return value.equals(o.value) && origin == o.origin;
    }

    @Override
    public int hashCode() {
        int r = value.hashCode();
        // Shifts origin down by one, so SAVED_UNATTRIBUTED (1) adds 0 and CURRENT_DEFAULT (2) adds
        // 1. For example, a value hash of 7 with origin 2 gives 7*31+1 = 218.
        return 31 * r + (origin - 1);
    }

    @Override
    public String toString() {
        // Any origin other than 1 or 2 prints as null.
        return "RuntimeRequest(value=" + value + ", origin=" + (origin != 1 ? origin != 2 ? "null" : "CURRENT_DEFAULT" : "SAVED_UNATTRIBUTED") + ')';
    }
}
