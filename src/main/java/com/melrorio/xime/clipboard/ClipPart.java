package com.melrorio.xime.clipboard;

import kotlin.jvm.functions.Function0;

/** One piece of clipboard content: its text, uri and intent uri, plus a fallback that coerces it to text. */
public final class ClipPart {
    public final CharSequence text;
    public final String uri;
    public final String intentUri;
    /**
     * Invoked only when no part has a non-blank text, uri or intent uri. It may return null.
     */
    public final Function0 coerce;

    public ClipPart(CharSequence text, String uri, String intentUri, Function0 coerce) {
        this.text = text;
        this.uri = uri;
        this.intentUri = intentUri;
        this.coerce = coerce;
    }
}
