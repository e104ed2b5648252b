package com.melrorio.xime.ui.settings;

import android.net.Uri;

/**
 * Equality and hash depend only on uri. The uri must be non-null for equals and hashCode to work.
 */
public final class TrainingEvent$Share extends TrainingEvent {
    public final Uri uri;

    public TrainingEvent$Share(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrainingEvent$Share)) {
            return false;
        }
        return this.uri.equals(((TrainingEvent$Share) obj).uri);
    }

    @Override
    public final int hashCode() {
        return this.uri.hashCode();
    }

    @Override
    public final String toString() {
        return "Share(uri=" + this.uri + ")";
    }
}
