/*
 * Holds the result for one batch of strokes. words lists word groups, each a list of stroke
 * indices in ascending order, and startsWord tells whether the batch is set apart from the
 * previous word.
 */
package com.melrorio.xime.handwriting;

import java.util.List;

public final class EnglishWordSpacing$Chunk {
    public final boolean startsWord;
    public final List words;

    public EnglishWordSpacing$Chunk(List words, boolean startsWord) {
        this.startsWord = startsWord;
        this.words = words;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EnglishWordSpacing$Chunk) {
                EnglishWordSpacing$Chunk chunk = (EnglishWordSpacing$Chunk) obj;
                if (this.startsWord == chunk.startsWord && this.words.equals(chunk.words)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses both fields that equals compares, so equal chunks get the same hash.
        return this.words.hashCode() + Boolean.hashCode(this.startsWord) * 31;
    }

    @Override
    public final String toString() {
        return "Chunk(startsWord=" + this.startsWord + ", words=" + this.words + ")";
    }

}
