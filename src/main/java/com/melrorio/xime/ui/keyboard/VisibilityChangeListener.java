/*
 * Wraps a Kotlin no-argument callback as a window-visibility listener for a view tree, so that
 * visibility events reported by the tree run the callback.
 */
package com.melrorio.xime.ui.keyboard;

import android.view.ViewTreeObserver;

import kotlin.jvm.functions.Function0;

public final class VisibilityChangeListener implements ViewTreeObserver.OnWindowVisibilityChangeListener {

    public final Function0<?> callback;

    public VisibilityChangeListener(Function0<?> callback) {
        this.callback = callback;
    }

    // Runs the callback whenever the window is no longer visible.
    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        Function0<?> target = this.callback;
        // A value of 0 is View.VISIBLE, so INVISIBLE or GONE runs the callback, once for each
        // change reported.
        if (visibility != 0) {
            target.invoke();
        }
    }
}
