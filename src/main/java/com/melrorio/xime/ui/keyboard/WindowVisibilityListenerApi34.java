package com.melrorio.xime.ui.keyboard;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public abstract class WindowVisibilityListenerApi34 {

    /**
     * Removing a listener from an observer that is no longer alive throws, so removal is skipped
     * once the view's observer has died.
     */
    public static void unwatch(View view, VisibilityChangeListener listener) {
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnWindowVisibilityChangeListener(listener);
        }
    }

    /**
     * Registers a new listener wrapping the callback and returns what removes that same listener
     * from the view.
     */
    public static Function0<Unit> watch(View view, Function0<?> callback) {
        VisibilityChangeListener listener = new VisibilityChangeListener(callback);
        view.getViewTreeObserver().addOnWindowVisibilityChangeListener(listener);
        return () -> {
            unwatch(view, listener);
            return Unit.INSTANCE;
        };
    }
}
