/*
 * Keeps one inflated InlineContentView per InlineSuggestion in a Compose snapshot map, so UI that
 * reads the map reacts when views are added or removed. inflate adds a view through the platform's
 * inflate callback and skips suggestions that already have an entry. releaseAll empties the map
 * and detaches each removed view's surface.
 */
package com.melrorio.xime.service;

import android.content.Context;
import android.util.Size;
import android.view.SurfaceControl;
import android.view.inputmethod.InlineSuggestion;
import android.widget.inline.InlineContentView;

import androidx.compose.runtime.snapshots.SnapshotStateMap;

import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import kotlin.collections.CollectionsKt;

public abstract class InlineSuggestionViews {
    /**
     * Runs the inflate callback directly on whichever thread the platform calls it from, with no
     * hop to another thread.
     */
    public static final Executor inflateExecutor = Runnable::run;
    public static final SnapshotStateMap<InlineSuggestion, InlineContentView> views = new SnapshotStateMap<>();

    public static void releaseAll() {
        // Iterates over a copy of the keys, so removing entries from the map cannot disturb the
        // iteration.
        Iterator iterator = CollectionsKt.toList(views.keySet()).iterator();
        while (iterator.hasNext()) {
            InlineContentView removedView = (InlineContentView) views.remove((InlineSuggestion) iterator.next());
            if (removedView != null) {
                SurfaceControl surfaceControl = removedView.getSurfaceControl();
                if (surfaceControl != null) {
                    // Reparenting to null detaches the view's surface from its parent, so it is no
                    // longer shown.
                    new SurfaceControl.Transaction().reparent(surfaceControl, null).apply();
                }
            }
        }
    }

    public static void inflate(final InlineSuggestion inlineSuggestion, Context context, Size size) {
        // Only a suggestion with no entry is inflated. The entry appears when the callback runs,
        // not when inflate is called.
        if (views.get(inlineSuggestion) != null) {
            return;
        }
        inlineSuggestion.inflate(context, size, inflateExecutor, new Consumer() {
            @Override
            public final void accept(Object view) {
                InlineSuggestionViews.inflate$lambda$0(inlineSuggestion, (InlineContentView) view);
            }
        });
    }

    /**
     * Stores the inflated view; a later put for the same suggestion replaces the earlier one.
     */
    public static final void inflate$lambda$0(InlineSuggestion inlineSuggestion, InlineContentView inlineContentView) {
        views.put(inlineSuggestion, inlineContentView);
    }
}
