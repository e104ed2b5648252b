/*
 * Immutable pair of a history count limit and a day limit, with value equality and hashing over
 * both fields.
 */
package com.melrorio.xime.clipboard;

public final class ClipboardHistoryLimits {
    public final int maxCount;
    public final int keepDays;

    public ClipboardHistoryLimits(int maxCount, int keepDays) {
        this.maxCount = maxCount;
        this.keepDays = keepDays;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ClipboardHistoryLimits)) {
            return false;
        } else {
            ClipboardHistoryLimits limits = (ClipboardHistoryLimits)other;
            // maxCount is compared first and keepDays only when the counts match; both must be
            // equal.
            if (this.maxCount != limits.maxCount) {
                return false;
            } else {
                return this.keepDays == limits.keepDays;
            }
        }
    }

    @Override
    public int hashCode() {
        // The hash is maxCount × 31 + keepDays for these int fields; for example, 100 and 7 give
        // 3107.
        int result = Integer.hashCode(this.maxCount);
        result *= 31;
        return result + Integer.hashCode(this.keepDays);
    }

    @Override
    public String toString() {
        return "ClipboardHistoryLimits(maxCount=" + this.maxCount + ", keepDays=" + this.keepDays + ")";
    }
}
