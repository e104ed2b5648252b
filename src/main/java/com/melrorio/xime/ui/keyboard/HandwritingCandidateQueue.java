/*
 * Turns overlapped-handwriting segments into candidate phrases and holds the phrase lists the
 * queue reports. options cleans each segment's candidates and drops any segment left empty.
 * phrasesOf beam-searches the resulting lists, summing log probabilities, and returns up to 20
 * distinct phrases best first. getCandidates prefers previewPhrases over phrases when it is set,
 * and clear resets pending, phrases and previewPhrases but leaves stale unchanged.
 */
package com.melrorio.xime.ui.keyboard;

import com.melrorio.xime.handwriting.HandwritingCandidate;
import com.melrorio.xime.handwriting.OverlappedHandwritingRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class HandwritingCandidateQueue {
    public final ArrayDeque<List<OverlappedHandwritingRecognizer.Segment>> pending = new ArrayDeque<>();
    public List<String> phrases = CollectionsKt.emptyList();
    public boolean stale;
    /**
     * Null means there is no preview; clear sets it back to null.
     */
    public List<String> previewPhrases;

    public final List<String> getCandidates() {
        List<String> list = this.previewPhrases;
        return list == null ? this.phrases : list;
    }

    public final void clear() {
        this.pending.clear();
        this.phrases = CollectionsKt.emptyList();
        this.previewPhrases = null;
    }

    /**
     * Segments left with no candidates are removed, so result indices need not match input
     * positions; e.g. segments [" ", "a"] and [" "] yield a single list holding "a".
     */
    public static ArrayList<List<HandwritingCandidate>> options(List<OverlappedHandwritingRecognizer.Segment> list) {
        ArrayList<List<HandwritingCandidate>> perSegment = new ArrayList<>(list.size());
        for (OverlappedHandwritingRecognizer.Segment segment : list) {
            // Drop blank characters, keep the first candidate of each character, at most 10 per segment.
            ArrayList<HandwritingCandidate> nonBlank = new ArrayList<>();
            for (Object item : segment.candidates) {
                HandwritingCandidate candidate = (HandwritingCandidate) item;
                if (!StringsKt.isBlank(candidate.getChar())) {
                    nonBlank.add(candidate);
                }
            }
            // HashSet.add returns false for a repeated char, so only the first occurrence in
            // recognizer order is kept.
            HashSet<String> seen = new HashSet<>();
            ArrayList<HandwritingCandidate> unique = new ArrayList<>();
            for (HandwritingCandidate candidate : nonBlank) {
                if (seen.add(candidate.getChar())) {
                    unique.add(candidate);
                }
            }
            perSegment.add(CollectionsKt.take(unique, 10));
        }
        ArrayList<List<HandwritingCandidate>> result = new ArrayList<>();
        for (List<HandwritingCandidate> candidates : perSegment) {
            if (!candidates.isEmpty()) {
                result.add(candidates);
            }
        }
        return result;
    }

    /**
     * E.g. a first column with a=0.5 and b=0.25 and a second column with c=1.0 give "ac" (log ≈
     * -0.69) ahead of "bc" (log ≈ -1.39).
     */
    public static List<String> phrasesOf(List<? extends List<HandwritingCandidate>> list) {
        if (list.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        // Beam search over the segments: each beam is a phrase and its summed log score.
        List<Pair<String, Double>> beams = Collections.singletonList(new Pair<>("", 0.0));
        for (List<HandwritingCandidate> column : list) {
            ArrayList<Pair<String, Double>> expanded = new ArrayList<>();
            for (Pair<String, Double> beam : beams) {
                String prefix = beam.getFirst();
                double logScore = ((Number) beam.getSecond()).doubleValue();
                ArrayList<Pair<String, Double>> next = new ArrayList<>(column.size());
                for (HandwritingCandidate candidate : column) {
                    float score = candidate.score;
                    // Non-finite scores fall back to the minimum probability.
                    float probability = 1e-06F;
                    // Math.abs fails this test for NaN and infinities. Finite scores are clamped,
                    // so 2.0 counts as 1.0 and 0 or a negative score counts as 1e-06 (log ≈
                    // -13.8).
                    if (Math.abs(score) <= Float.MAX_VALUE) {
                        probability = RangesKt.coerceIn(score, 1e-06F, 1.0F);
                    }
                    // Each probability is at most 1, so every log term is at most 0 and a phrase
                    // never scores above its prefix.
                    next.add(new Pair<>(prefix + candidate.getChar(), Math.log(probability) + logScore));
                }
                expanded.addAll(next);
            }
            // Sorts by score, highest first; sortedWith is stable, so tied scores keep their
            // beam-then-candidate order.
            List<Pair<String, Double>> sorted = CollectionsKt.sortedWith(
                    expanded,
                    (a, b) -> Double.compare(b.getSecond(), a.getSecond())
            );
            // Keeps only the best-scoring copy when the same string is reached twice.
            HashSet<String> seen = new HashSet<>();
            ArrayList<Pair<String, Double>> distinct = new ArrayList<>();
            for (Pair<String, Double> pair : sorted) {
                if (seen.add(pair.getFirst())) {
                    distinct.add(pair);
                }
            }
            // An empty column leaves no beams, so every later column adds nothing and the final
            // result is empty.
            beams = CollectionsKt.take(distinct, 20);
        }
        ArrayList<String> result = new ArrayList<>(beams.size());
        for (Pair<String, Double> pair : beams) {
            result.add(pair.getFirst());
        }
        return result;
    }
}
