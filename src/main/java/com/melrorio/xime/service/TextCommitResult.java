/*
 * The outcome of committing text. getAccepted is true only for the two ACCEPTED results, host or
 * internal.
 */
package com.melrorio.xime.service;

public enum TextCommitResult {
    ACCEPTED_HOST,
    ACCEPTED_INTERNAL,
    REJECTED,
    NO_CONNECTION;

    public final boolean getAccepted() {
        return this == ACCEPTED_HOST || this == ACCEPTED_INTERNAL;
    }
}
