/*
 * Holds a fixed set of five key names and one volatile nullable string, readable across threads,
 * for automatic spacing while typing English.
 */
package com.melrorio.xime.service;

import androidx.annotation.Nullable;

import java.util.Set;

import kotlin.collections.ArraysKt;

/** State of automatic spacing while typing English. */
public final class EnglishAutoSpace {
    public static final Set<String> NEUTRAL_KEYS = ArraysKt.toSet(new String[]{
            "shift", "mode_change", "number", "common_symbol", "abc"
    });

    @Nullable
    public volatile String armed;

}
