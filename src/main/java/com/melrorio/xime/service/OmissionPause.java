/*
 * A mutable holder with no logic: a last time and length, an eight-slot gap array with a count and
 * next index, and two eleven-slot arrays.
 */
package com.melrorio.xime.service;

public final class OmissionPause {
    public long lastAt;
    public int lastLength;
    public int gapCount;
    public int nextGap;
    public final long[] gaps = new long[8];
    public final int[] slowCount = new int[11];
    public final long[] slowAt = new long[11];
}
