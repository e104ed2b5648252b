package com.melrorio.xime.clipboard;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** The choices offered for how many clips and how many days the history keeps. */
public final class ClipboardRetention {
    public static final ClipboardRetention INSTANCE = new ClipboardRetention();
    public static final List COUNT_OPTIONS;
    public static final List DAY_OPTIONS;

    static {
        // Both lists ascend and then end with 0, so code reading them must not assume sorted
        // order.
        COUNT_OPTIONS = CollectionsKt.listOf(100, 300, 1000, 5000, 0);
        DAY_OPTIONS = CollectionsKt.listOf(1, 7, 30, 90, 0);
    }
}
