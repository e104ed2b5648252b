package com.melrorio.xime.clipboard;

import android.util.LruCache;

/** Bounded cache (256 entries) of known image aspects. */
public abstract class ClipboardImageAspect {
    /**
     * The least recently used entry is evicted once 256 are held.
     */
    public static final LruCache known = new LruCache(256);
}
