package com.melrorio.xime.service;

public final class PendingCursorSteps$Run {
    public final boolean selecting;
    public final int steps;

    /**
     * Takes steps first; two runs are equal only when steps and selecting both match.
     */
    public PendingCursorSteps$Run(int steps, boolean selecting) {
        this.steps = steps;
        this.selecting = selecting;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingCursorSteps$Run)) {
            return false;
        }
        PendingCursorSteps$Run run = (PendingCursorSteps$Run) other;
        return this.steps == run.steps && this.selecting == run.selecting;
    }

    public int hashCode() {
        // For example, steps 3 with selecting true gives 3 * 31 + 1231 = 1324.
        return (Integer.hashCode(this.steps) * 31) + Boolean.hashCode(this.selecting);
    }

    public String toString() {
        return "Run(steps=" + this.steps + ", selecting=" + this.selecting + ")";
    }
}
