package com.melrorio.xime.model;

/** Error with message. */
public final class ModelDownloadState$Error extends ModelDownloadState {
    public final String message;

    /**
     * message must be non-null; equals and hashCode call methods on it.
     */
    public ModelDownloadState$Error(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ModelDownloadState$Error)) {
            return false;
        }
        ModelDownloadState$Error that = (ModelDownloadState$Error) other;
        // Equality rests on message alone, so two errors with the same text compare equal.
        return this.message.equals(that.message);
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return "Error(message=" + message + ")";
    }
}
