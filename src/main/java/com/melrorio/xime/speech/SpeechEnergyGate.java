package com.melrorio.xime.speech;

import kotlin.collections.ArrayDeque;

/**
 * Energy-based speech gate state.
 */
public final class SpeechEnergyGate {
    public float floor = 0.0001F; // baseline noise level
    public float contrast;
    public int frames;
    public int unvoiced;          // consecutive unvoiced frames
    /**
     * An untyped deque, so its entries come back as Object and readers must cast them.
     */
    public final ArrayDeque recent = new ArrayDeque();
}
