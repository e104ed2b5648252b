/*
 * Holds a write callback given at construction, together with mutable state: a logged flag, a
 * suppressed count and a last timestamp, all starting at false or zero.
 */
package com.melrorio.xime.service;

public final class InputDropLog {
    public final NumberMemory$$ExternalSyntheticLambda0 write;
    public boolean logged;
    public int suppressed;
    public long lastAt;

    public InputDropLog(NumberMemory$$ExternalSyntheticLambda0 write) {
        XimeInputMethodService$inputDrops$1 inputDrops = XimeInputMethodService$inputDrops$1.INSTANCE;
        this.write = write;
    }
}
