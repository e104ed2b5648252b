package com.melrorio.xime.update;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.text.Regex;

public abstract class ReleaseNotes {
    /**
     * Matches names like 1.15.108.md and captures 1.15.108 as group 1.
     */
    public static final Regex fileName = new Regex("^(\\d+\\.\\d+\\.\\d+)\\.md$");

    /** Whether the settings home shows that this version's notes are new: the prompt is on and they were not seen. */
    public static boolean isUnseen(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("release_notes", 0);
        return prefs.getBoolean("prompt_after_update", true) && !"1.15.108".equals(prefs.getString("seen_version", null));
    }

    public static void markSeen(Context context) {
        context.getSharedPreferences("release_notes", 0).edit().putString("seen_version", "1.15.108").apply();
    }
}
