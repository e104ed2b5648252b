/*
 * Accumulates running statistics over 16-bit PCM passed to add, treating it as 16 kHz mono: peak
 * magnitude, a count of near-full-scale samples, the sum for DC offset, total energy, energy below
 * about 300 Hz, and one dB level per 100 ms window. summary reads these accumulators and ranks the
 * window levels through percentile to build one log line. State only grows across add calls, and
 * no member resets it.
 */
package com.melrorio.xime.speech;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Live measurement of what the microphone hands the engines.
 */
public final class InputLevelStats {
    public long samples;
    public int peak;
    public long clipped;
    public double sum;    // DC
    public double total;  // all energy
    public double low;    // energy left after a one-pole 300 Hz low-pass

    // One-pole 300 Hz low-pass (alpha = 1 - exp(-2*pi*300/16000)).
    public double lp;
    /**
     * The 16000 here ties the 300 Hz cutoff to a 16 kHz sample rate; a different rate would shift
     * it.
     */
    public final double alpha = 1.0 - Math.exp(-2.0 * Math.PI * 300.0 / 16000.0);

    public final int chunkSamples = 1600; // 100 ms
    public double chunkSum;
    public int chunkCount;
    public final ArrayList<Float> chunkDb = new ArrayList<>();

    public final void add(short[] pcm, int count) {
        for (int index = 0; index < count; index++) {
            short sample = pcm[index];
            // The negation promotes to int, so -32768 becomes 32768 instead of overflowing a
            // short.
            int magnitude = sample < 0 ? -sample : sample;
            if (magnitude > peak) {
                peak = magnitude;
            }
            if (magnitude >= 32700) {
                clipped++;
            }
            double value = sample / 32768.0;
            double square = value * value;
            sum += value;
            total += square;
            // Same as lp += alpha * (value - lp); squaring the filtered value adds its
            // low-frequency energy.
            lp = (value - lp) * alpha + lp;
            low = lp * lp + low;
            chunkSum += square;
            chunkCount++;
            // A trailing partial window stays in chunkSum and chunkCount and reaches chunkDb only
            // once later samples complete it.
            if (chunkCount == chunkSamples) {
                double rms = Math.sqrt(chunkSum / chunkCount);
                // A silent window is recorded as -180 so that log10 never sees zero.
                chunkDb.add((float) (rms <= 1e-9 ? -180.0 : Math.log10(rms) * 20.0));
                chunkSum = 0.0;
                chunkCount = 0;
            }
        }
        samples += count;
    }

    public final Double percentile(double p) {
        if (chunkDb.isEmpty()) {
            return null;
        }
        List<Float> sorted = CollectionsKt.sorted(chunkDb);
        // The index is floor((size - 1) * p); with 10 windows and p = 0.9 it is floor(8.1) = 8,
        // the second loudest.
        return (double) sorted.get((int) ((sorted.size() - 1) * p)).floatValue();
    }

    /** One loggable line: loudest 10% of 100 ms windows ≈ speech level, quietest 10% ≈ the
     * room floor. */
    public final String summary() {
        String secs = String.format("%.1f", samples / 16000.0);
        Double speech = percentile(0.9);
        String speechText = speech != null ? String.format("%.1f", speech.doubleValue()) : "-";
        Double floor = percentile(0.1);
        String floorText = floor != null ? String.format("%.1f", floor.doubleValue()) : "-";
        double peakLevel = peak / 32768.0;
        String peakText = String.format("%.1f",
                peakLevel <= 1e-9 ? -180.0 : Math.log10(peakLevel) * 20.0);
        String lowText = String.format("%.2f",
                total <= 0.0 ? 0.0 : Math.min(Math.max(low / total, 0.0), 1.0));
        String dcText = String.format("%.4f", samples != 0L ? sum / samples : 0.0);
        return "secs=" + secs + " speech=" + speechText + "dBFS floor=" + floorText
                + "dBFS peak=" + peakText + "dBFS low300=" + lowText
                + " clipped=" + clipped + " dc=" + dcText;
    }
}
