package com.melrorio.xime.speech;

/** The resident engine's add-audio / finish / reset surface. */
public interface ResidentSession {
    /** Feed one microphone chunk of PCM. */
    void acceptPcm(byte[] pcm);

    /** Flush trailing audio and return the finalized text. */
    String finish();

    /**
     * Aborts the session. Unlike finish(), no text comes back.
     */
    void cancel();

    /** Block until the session is fully out of decode. */
    void awaitIdle();
}
