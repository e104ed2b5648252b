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

    /**
     * Gives the seat to a caption client unless a dictation claims it or another owner's session
     * runs; a refused caption is parked in [held]. The caller holds engine.stateLock.
     */
    public boolean claimCaption(Object callback) {
        Object owner = ownerOf.invoke(callback);
        if (dictationClaims <= 0 && (!engine.busyFor(owner) || captionOwner != null)) {
            captionOwner = owner;
            captionCallback = callback;
            held = null;
            return true;
        }
        held = callback;
        return false;
    }
}
