package com.melrorio.xime.service;

import com.melrorio.xime.rime.RimeEngine;

import kotlin.text.StringsKt;

public abstract class JapaneseCompositionKt {
    /**
     * Returns an index in input, or 0 for empty input or when no shorter prefix gives a shorter
     * matching reading.
     */
    public static final int previousJapaneseBoundary(final RimeEngine rimeEngine, final String input) {
        if (input.length() == 0) {
            return 0;
        }
        // The lock is held for the whole walk, because each reading replaces the engine's input.
        RimeEngine.Companion.getRimeLock().lock();
        try {
            String fullReading = japaneseReading(rimeEngine, input);
            // Walk back until a shorter prefix yields a strictly shorter reading that prefixes the full one.
            for (int lastIndex = StringsKt.getLastIndex(input); -1 < lastIndex; lastIndex--) {
                String prefixReading = japaneseReading(rimeEngine, StringsKt.take(input, lastIndex));
                if (prefixReading.length() < fullReading.length() && StringsKt.startsWith(fullReading, prefixReading, false)) {
                    return lastIndex;
                }
            }
            return 0;
        } finally {
            // Restores the full input, so the engine ends on it whichever prefix was tried last.
            rimeEngine.setInput(input);
            RimeEngine.Companion.getRimeLock().unlock();
        }
    }

    /**
     * Replaces the engine input as a side effect; whitespace and apostrophes are dropped from the
     * preedit.
     */
    public static final String japaneseReading(RimeEngine rimeEngine, String input) {
        rimeEngine.setInput(input);
        String preedit = rimeEngine.getComposition().getPreedit();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < preedit.length(); i++) {
            char charAt = preedit.charAt(i);
            if (!Character.isWhitespace(charAt) && charAt != '\'') {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }
}
