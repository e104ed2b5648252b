package com.melrorio.xime.speech;

import com.melrorio.xime.settings.InputLanguage;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One speech-to-text engine. Implementations own their native state and are reused across
 * utterances: [prepareForRecording] once per session, then [start]/[processAudioChunk]/[stop]
 * or [cancel] per press.
 */
public interface AsrBackend {

    /**
     * Heavy one-time load (model assets/native libs). Returns false if the engine can't be
     * brought up.
     */
    boolean initialize();

    /** Load for [language]. Same as [initialize] by default (fixed engines ignore [language]). */
    default boolean initialize(InputLanguage language) { return initialize(); }

    /**
     * Prepare for [language] before the mic opens. Same as [initialize] for [language] by default.
     */
    default boolean prepareForRecording(InputLanguage language) { return initialize(language); }

    /** Start a push-to-talk session for [language]. */
    boolean start(InputLanguage language);

    /** Feed one chunk of 16-bit PCM. */
    void processAudioChunk(byte[] pcm) throws IOException;

    /** End the current utterance. */
    void stop();

    /** How long to wait for the in-flight recognition to finish after [stop]. */
    long getFinishTimeoutMs();

    /** Abort the session. */
    void cancel();

    /**
     * Frees the native state the implementation owns. Per-press work goes through
     * start/stop/cancel; this call is for teardown.
     */
    void release();

    /** Does a dictation utterance in [language] continue the stream the engine already serves? */
    default boolean canContinueIn(InputLanguage language) { return false; }

    /** Register callbacks for final/partial/state/error. */
    void setCallbacks(
            Function1<? super String, Unit> onResult,
            Function1<? super String, Unit> onPartial,
            Function1<? super RecognitionState, Unit> onState,
            Function1<? super String, Unit> onError);

    /** Drop a result of a previous utterance that is still finishing. */
    default void abandonFinishing() {}

    /** Whether the engine keeps punctuation in its final text. */
    default boolean getResultKeepsPunctuation() { return false; }
}
