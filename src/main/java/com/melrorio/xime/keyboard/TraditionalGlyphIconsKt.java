/*
 * Holds two icon delegates; SynchronizedLazyImpl runs each initializer under a lock on first value
 * access and caches the result, so concurrent readers share one instance.
 */
package com.melrorio.xime.keyboard;

import coil.ImageLoader$Builder$$ExternalSyntheticLambda2;

import kotlin.SynchronizedLazyImpl;

/** Lazily built simplified and traditional glyph icons. */
public abstract class TraditionalGlyphIconsKt {
    public static final SynchronizedLazyImpl SimplifiedGlyphIcon$delegate = new SynchronizedLazyImpl(new ImageLoader$Builder$$ExternalSyntheticLambda2(20));
    public static final SynchronizedLazyImpl TraditionalGlyphIcon$delegate = new SynchronizedLazyImpl(new ImageLoader$Builder$$ExternalSyntheticLambda2(21));
}
