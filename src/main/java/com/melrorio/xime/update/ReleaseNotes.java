package com.melrorio.xime.update;

import android.content.Context;

import kotlin.text.Regex;

public abstract class ReleaseNotes {
    /**
     * Matches names like 1.15.108.md and captures 1.15.108 as group 1.
     */
    public static final Regex fileName = new Regex("^(\\d+\\.\\d+\\.\\d+)\\.md$");

    public static void markSeen(Context context) {
        context.getSharedPreferences("release_notes", 0).edit().putString("seen_version", "1.15.108").apply();
    }
}
