package com.melrorio.xime.speech;

import kotlin.jvm.functions.Function1;

/**
 * The speech engine's one seat, and who holds it between caption and dictation.
 * [captionOwner] is volatile so it can be read without a lock.
 */
public final class CaptionDictationArbiter {
    public Object captionCallback;
    public volatile Object captionOwner;
    public int dictationClaims;
    public Object held;
    public final ResidentSpeechSessionOwner engine;
    public final Function1 ownerOf;

    /**
     * Construction claims nothing: no caption owner, nothing held, zero dictation claims.
     */
    public CaptionDictationArbiter(ResidentSpeechSessionOwner engine, Function1 ownerOf) {
        this.engine = engine;
        this.ownerOf = ownerOf;
    }
}
