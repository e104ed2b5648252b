package com.melrorio.xime.security;

/**
 * Outcome of the signing check. check() never returns SKIPPED.
 */
public enum InstallIntegrity$Result {
    OFFICIAL,
    FOREIGN,
    UNKNOWN,
    SKIPPED;
}
