package com.melrorio.xime.ui.keyboard;

public final class StylusPresence {
    // Initial value before any stylus event has been recorded.
    public long lastSeenAt = -4611686018427387904L;
}
