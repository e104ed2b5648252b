package com.melrorio.xime.speech;

import kotlin.text.Regex;

public abstract class LocalSpeechSessionKt {
    /** Characters of Cyrillic, Hebrew/Arabic, Indic, Thai/Lao, Myanmar, Khmer, kana and Hangul. */
    public static final Regex FOREIGN = new Regex("[\\u0400-\\u04ff\\u0590-\\u06ff\\u0900-\\u0d7f\\u0e00-\\u0eff"
            + "\\u1000-\\u109f\\u1780-\\u17ff\\u3040-\\u30ff\\u1100-\\u11ff\\u3130-\\u318f\\uac00-\\ud7af]");

    /** Spoken units in the transcript: each letter or digit counts 1; punctuation and space don't count. */
    public static final int spokenUnits(String s) {
        int count = 0;
        for (int index = 0; index < s.length(); index++) {
            // Tested per char, so characters made of surrogate pairs count as nothing. For
            // example, "Hi, 2!" counts 3.
            if (Character.isLetterOrDigit(s.charAt(index))) {
                count++;
            }
        }
        return count;
    }
}
