package com.melrorio.xime.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.collections.ArrayDeque;

/** Memory of editor text already read from the client. */
public final class EditorTextMemory {
    @Nullable public String text;
    public boolean reachesStart;
    public boolean composing;
    public boolean echoesCommits;
    public boolean disabled;
    @NonNull public final ArrayDeque<Integer> carets = new ArrayDeque<>();
    /**
     * -1 means no known caret.
     */
    public int caret = -1;

    /** Resets for a new editor; a caret is kept only for a collapsed selection. */
    public synchronized void started(int selectionStart, int selectionEnd, boolean enabled) {
        // Clears first, so the caret set below is not wiped.
        edited();
        composing = false;
        echoesCommits = false;
        disabled = !enabled;
        // (5, 5) keeps caret 5, while (3, 7) or a negative start gives -1.
        caret = selectionStart < 0 || selectionStart != selectionEnd ? -1 : selectionStart;
    }

    /** Forgets the remembered text and carets. */
    public synchronized void edited() {
        text = null;
        reachesStart = false;
        carets.clear();
        caret = -1;
    }

}
