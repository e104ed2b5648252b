/*
 * Value holder for one recognizer result: a character, an integer index and a float score.
 * Equality and hashing use all three fields. character must be non-null, because both equals and
 * hashCode call methods on it.
 */
package com.melrorio.xime.handwriting;

public final /* data */ class HandwritingRawCandidate {

    public final String character;
    public final int index;
    public final float score;

    public HandwritingRawCandidate(String character, int index, float score) {
        super();
        this.character = character;
        this.index = index;
        this.score = score;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HandwritingRawCandidate)) return false;
        HandwritingRawCandidate o = (HandwritingRawCandidate) other;
        if (!character.equals(o.character)) return false;
        if (index != o.index) return false;
        // Float.compare treats NaN scores as equal to each other, which keeps equals consistent
        // with Float.hashCode.
        if (Float.compare(score, o.score) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return (character.hashCode() * 31 + Integer.hashCode(index)) * 31 + Float.hashCode(score);
    }

    @Override
    public final String toString() {
        return "HandwritingRawCandidate(char=" + character + ", index=" + index + ", score=" + score + ")";
    }
}
