package com.melrorio.xime.speech;

/** One speech detector behind the recording loop. */
public interface SpeechDetector {
    /** Resets the detector for a new stream. */
    void reset();

    /** One frame of samples through the detector; true = speech judged present. */
    boolean speech(float[] samples);
}
