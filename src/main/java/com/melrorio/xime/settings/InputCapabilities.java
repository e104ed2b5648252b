/*
 * Immutable value holding five boolean input-feature flags, compared, hashed and printed field by
 * field. Two instances with the same five flags are equal and hash alike, so one can be used as a
 * map key or compared against another to detect a change.
 */
package com.melrorio.xime.settings;

public final class InputCapabilities {

    public final boolean editablePinyin;
    public final boolean editableStrokeCode;
    public final boolean caseSensitiveCode;
    public final boolean kanaCase;
    public final boolean japaneseConversion;

    public InputCapabilities(boolean editablePinyin, boolean editableStrokeCode, boolean caseSensitiveCode, boolean kanaCase, boolean japaneseConversion) {
        this.editablePinyin = editablePinyin;
        this.editableStrokeCode = editableStrokeCode;
        this.caseSensitiveCode = caseSensitiveCode;
        this.kanaCase = kanaCase;
        this.japaneseConversion = japaneseConversion;
    }

    /**
     * Compares the flags in declaration order and returns false at the first mismatch; null or any
     * other type fails the instanceof check.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof InputCapabilities)) return false;
        InputCapabilities that = (InputCapabilities) other;
        if (this.editablePinyin != that.editablePinyin) return false;
        if (this.editableStrokeCode != that.editableStrokeCode) return false;
        if (this.caseSensitiveCode != that.caseSensitiveCode) return false;
        if (this.kanaCase != that.kanaCase) return false;
        return this.japaneseConversion == that.japaneseConversion;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier fold in the same order as equals; Boolean.hashCode gives
        // 1231 for true and 1237 for false, so with the first two flags true and false the running
        // value is 1231*31+1237 = 39398.
        int result = Boolean.hashCode(this.editablePinyin);
        result = 31 * result + Boolean.hashCode(this.editableStrokeCode);
        result = 31 * result + Boolean.hashCode(this.caseSensitiveCode);
        result = 31 * result + Boolean.hashCode(this.kanaCase);
        result = 31 * result + Boolean.hashCode(this.japaneseConversion);
        return result;
    }

    @Override
    public final String toString() {
        // Prints every flag in declaration order, e.g. "InputCapabilities(editablePinyin=true,
        // editableStrokeCode=false, ...)".
        StringBuilder sb = new StringBuilder("InputCapabilities(editablePinyin=");
        sb.append(this.editablePinyin);
        sb.append(", editableStrokeCode=");
        sb.append(this.editableStrokeCode);
        sb.append(", caseSensitiveCode=");
        sb.append(this.caseSensitiveCode);
        sb.append(", kanaCase=");
        sb.append(this.kanaCase);
        sb.append(", japaneseConversion=");
        sb.append(this.japaneseConversion);
        sb.append(")");
        return sb.toString();
    }
}
