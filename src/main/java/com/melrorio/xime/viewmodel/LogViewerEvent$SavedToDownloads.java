/*
 * A LogViewerEvent subtype that carries one path string, with equality and hashing based only on
 * that path.
 */
package com.melrorio.xime.viewmodel;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

public final class LogViewerEvent$SavedToDownloads extends LogViewerEvent {
    public final String path;

    public LogViewerEvent$SavedToDownloads(String path) {
        this.path = path;
    }

    @Override
    public final boolean equals(Object o) {
        // A check for the same reference comes first; otherwise the other object must be this same
        // type with an equal path, and a null path throws.
        if (this != o) {
            if (o instanceof LogViewerEvent$SavedToDownloads) {
                LogViewerEvent$SavedToDownloads downloads = (LogViewerEvent$SavedToDownloads) o;
                if (path.equals(downloads.path)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Reuses the path's hash, so equal events always hash alike.
        return path.hashCode();
    }

    @Override
    public final String toString() {
        return MapInfo$$ExternalSyntheticOutline0.m("SavedToDownloads(path=", path, ")");
    }
}
