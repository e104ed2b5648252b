package com.melrorio.xime.speech;

/**
 * Live input level for the speech-detection display.
 */
public final class SpeechDetectionLevel {
    /**
     * Starts at 0, so the display shows no input until a level is written.
     */
    public float peak;
}
