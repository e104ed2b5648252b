package com.melrorio.xime.model;

import kotlin.jvm.functions.Function0;

/** Serializes install-completion actions with model deletion. */
public final class ModelInstallGuard {
    /**
     * Volatile so readers outside the lock see each increment; it is written only under the lock.
     */
    public volatile long completionRevision = 0L;
    public long deletionGeneration = 0L;

    /** Returns false and skips work if a deletion invalidates this captured generation. */
    public boolean applyExisting(long generation, Function0<Boolean> verify, Function0<?> action) {
        synchronized (this) {
            // A delete since the generation was captured makes it stale, so the action is skipped.
            if (generation != this.deletionGeneration) return false;
            if (!verify.invoke()) return false;
            action.invoke();
            this.completionRevision += 1;
            return true;
        }
    }

    public synchronized boolean delete(Function0<Boolean> delete) {
        // The generation is bumped before deleting, so an apply queued on the lock afterwards is
        // refused.
        this.deletionGeneration += 1;
        return delete.invoke();
    }
}
