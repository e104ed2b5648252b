/*
 * Holds the outcome of a formula CSV parse: the parsed prompts plus counts of skipped and repaired
 * rows. Equality, hashing and text form are based on all three values.
 */
package com.melrorio.xime.handwriting.training;

import java.util.ArrayList;

public final class FormulaCsvParser$Result {
    public final ArrayList prompts;
    public final int repairedRows;
    public final int skippedRows;

    /**
     * Takes skippedRows before repairedRows, which is the reverse of the field order, so
     * positional callers must follow this order.
     */
    public FormulaCsvParser$Result(ArrayList prompts, int skippedRows, int repairedRows) {
        this.prompts = prompts;
        this.skippedRows = skippedRows;
        this.repairedRows = repairedRows;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof FormulaCsvParser$Result)) {
                return false;
            }
            FormulaCsvParser$Result formulaCsvParserResult = (FormulaCsvParser$Result) other;
            // Prompts are compared with the list's equals, so two results with the same prompts in
            // the same order compare equal.
            if (!this.prompts.equals(formulaCsvParserResult.prompts) || this.skippedRows != formulaCsvParserResult.skippedRows || this.repairedRows != formulaCsvParserResult.repairedRows) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Computes ((prompts hash × 31 + skippedRows) × 31) + repairedRows. Integer.hashCode
        // returns the int unchanged.
        return Integer.hashCode(this.repairedRows) + (((this.prompts.hashCode() * 31) + this.skippedRows) * 31);
    }

    public final String toString() {
        return "Result(prompts=" + this.prompts + ", skippedRows=" + this.skippedRows + ", repairedRows=" + this.repairedRows + ")";
    }
}
