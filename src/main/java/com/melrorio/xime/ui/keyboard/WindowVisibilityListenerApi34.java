package com.melrorio.xime.ui.keyboard;

import android.view.View;

import com.melrorio.xime.ui.settings.AboutScreenKt$$ExternalSyntheticLambda18;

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
     * Registers a new listener wrapping the callback and returns an object built from the view and
     * that same listener.
     */
    public static AboutScreenKt$$ExternalSyntheticLambda18 watch(
            View view, LanguageKeyButtonKt$$ExternalSyntheticLambda7 callback) {
        VisibilityChangeListener listener = new VisibilityChangeListener(callback);
        view.getViewTreeObserver().addOnWindowVisibilityChangeListener(listener);
        return new AboutScreenKt$$ExternalSyntheticLambda18(view, listener, 5);
    }
}
