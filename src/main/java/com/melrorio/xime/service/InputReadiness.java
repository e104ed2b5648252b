/*
 * A synchronized gate that hands out generation tickets while it is ready. It accepts a ticket
 * only if it still matches the current generation.
 */
package com.melrorio.xime.service;

public final class InputReadiness {
    public long readySince;
    public boolean ready;
    public boolean startupComplete;
    public boolean closed;
    public long generation;

    /**
     * Returns true only while ready and when the ticket equals the current generation. ticket()
     * returns null when not ready, so no valid ticket can be obtained then.
     */
    public final synchronized boolean accepts(long ticket) {
        if (this.ready) {
            if (this.generation == ticket) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears ready and bumps the generation, so every earlier ticket is refused: ticket 3 stops
     * being accepted once the generation moves to 4. Once closed, the call does nothing.
     */
    public final synchronized void deployment() {
        if (this.closed) {
            return;
        }
        this.ready = false;
        this.generation++;
    }

    public final synchronized Long ticket() {
        if (this.ready) {
            return Long.valueOf(this.generation);
        }
        return null;
    }
}
