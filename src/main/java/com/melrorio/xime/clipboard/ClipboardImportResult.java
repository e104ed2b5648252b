/*
 * Immutable tally of five import counters, compared, hashed and printed as a value over all of
 * them.
 */
package com.melrorio.xime.clipboard;

public final class ClipboardImportResult {
    public final int added;
    public final int pinned;
    public final int existing;
    public final int notSaved;
    public final int trimmed;

    public ClipboardImportResult(int added, int pinned, int existing, int notSaved, int trimmed) {
        this.added = added;
        this.pinned = pinned;
        this.existing = existing;
        this.notSaved = notSaved;
        this.trimmed = trimmed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ClipboardImportResult)) {
            return false;
        } else {
            ClipboardImportResult result = (ClipboardImportResult)other;
            // Fields are compared in declaration order and the first mismatch returns false; all
            // five must match for equality.
            if (this.added != result.added) {
                return false;
            } else if (this.pinned != result.pinned) {
                return false;
            } else if (this.existing != result.existing) {
                return false;
            } else if (this.notSaved != result.notSaved) {
                return false;
            } else {
                return this.trimmed == result.trimmed;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, giving added×31^4 +
        // pinned×31^3 + existing×31^2 + notSaved×31 + trimmed in int arithmetic that may wrap; for
        // example, only added = 1 gives 923521.
        int result = Integer.hashCode(this.added);
        result = (result * 31 + Integer.hashCode(this.pinned)) * 31;
        result = (result + Integer.hashCode(this.existing)) * 31;
        result = (result + Integer.hashCode(this.notSaved)) * 31;
        return result + Integer.hashCode(this.trimmed);
    }

    @Override
    public String toString() {
        return "ClipboardImportResult(added=" + this.added + ", pinned=" + this.pinned + ", existing=" + this.existing + ", notSaved=" + this.notSaved + ", trimmed=" + this.trimmed + ")";
    }
}
