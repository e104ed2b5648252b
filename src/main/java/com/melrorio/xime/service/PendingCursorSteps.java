package com.melrorio.xime.service;

import android.os.SystemClock;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Cursor steps of a space-bar drag queued for the editor: consecutive steps in one direction and
 * selection mode merge into one run until the edit that sends them is emitted.
 */
public final class PendingCursorSteps {
    public final ArrayList<Run> runs = new ArrayList<>();

    /** The clock the one-second pause that starts a fresh queue is measured on. */
    public Function0<Long> clock = SystemClock::uptimeMillis;

    /** The input session the queued steps belong to; null before the first step. */
    public Long sessionId;

    public long lastStepUptime;

    public static final class Run {
        public final boolean selecting;
        public final int steps;

        /**
         * Takes steps first; two runs are equal only when steps and selecting both match.
         */
        public Run(int steps, boolean selecting) {
            this.steps = steps;
            this.selecting = selecting;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Run)) {
                return false;
            }
            Run run = (Run) other;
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
}
