package com.melrorio.xime.keyboard;

import java.util.concurrent.atomic.AtomicBoolean;

/** Tracks whether a repeating key may keep deleting. */
public final class RepeatInput {
    /**
     * Each thread sees only its own instance, and it is null until set on that thread.
     */
    public static final ThreadLocal<RepeatInput> current = new ThreadLocal<>();
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public boolean deletedImeContent;

    /** Once IME content has been deleted, the first deletion outside it stops the repeat. */
    public boolean allowsDeletion(boolean mayDeleteIme) {
        // The flag only ever becomes true, and nothing resets active, so a stop is permanent.
        if (mayDeleteIme) {
            deletedImeContent = true;
        } else if (deletedImeContent) {
            stop();
        }
        return active.get();
    }

    public void stop() {
        active.set(false);
    }
}
