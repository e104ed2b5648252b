/*
 * Value holder for a sentence candidate and its int start and end, with equality, hashing and a
 * text form over all three fields.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

public final class SentenceCandidateHighlight {
    public final int end;
    public final String sentence;
    public final int start;

    public SentenceCandidateHighlight(String sentence, int start, int end) {
        this.sentence = sentence;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SentenceCandidateHighlight)) {
            return false;
        }
        SentenceCandidateHighlight sentenceCandidateHighlight = (SentenceCandidateHighlight) other;
        // The sentence is compared with String.equals, so it must be non-null on this side. start
        // and end must match exactly.
        return this.sentence.equals(sentenceCandidateHighlight.sentence) && this.start == sentenceCandidateHighlight.start && this.end == sentenceCandidateHighlight.end;
    }

    @Override
    public final int hashCode() {
        // Mixes start into sentence.hashCode() * 31 through a shared helper with multiplier 31,
        // then adds end's hash, which for an int is the int itself.
        return Integer.hashCode(this.end) + ZoomValue$$ExternalSyntheticOutline0.m(this.start, this.sentence.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        // Passes the literal field labels and the three values to two shared string helpers to
        // build the text form.
        return ZoomValue$$ExternalSyntheticOutline0.m(CachePolicy$EnumUnboxingLocalUtility.m_2(this.start,
                "SentenceCandidateHighlight(sentence=", this.sentence, ", start=", ", end="), this.end, ")");
    }
}
