/*
 * A LogViewerEvent subtype that holds one message string, compared and hashed by that message
 * alone.
 */
package com.melrorio.xime.viewmodel;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

public final class LogViewerEvent$ShowError extends LogViewerEvent {
    public final String message;

    public LogViewerEvent$ShowError(String message) {
        this.message = message;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            // This if has no braces and guards only the inner if, so any other type falls through
            // to false before the cast is reached.
            if (o instanceof LogViewerEvent$ShowError)
                if (message.equals(((LogViewerEvent$ShowError) o).message)) {
                    return true;
                }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses only message, matching equals; a null message throws.
        return message.hashCode();
    }

    @Override
    public final String toString() {
        return MapInfo$$ExternalSyntheticOutline0.m("ShowError(message=", message, ")");
    }
}
