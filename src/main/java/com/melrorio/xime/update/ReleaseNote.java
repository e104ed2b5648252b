/*
 * Immutable value that pairs a version string with its markdown text, with equality and hashing
 * based on both fields.
 */
package com.melrorio.xime.update;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

public final class ReleaseNote {
    public final String version;
    public final String markdown;

    public ReleaseNote(String version, String markdown) {
        this.version = version;
        this.markdown = markdown;
    }

    @Override
    public final boolean equals(Object o) { 
        // Another object is equal only if it is a ReleaseNote whose version and markdown both
        // match; a null field throws here.
        if (this != o) {
            if (o instanceof ReleaseNote) {
                ReleaseNote note = (ReleaseNote) o;
                if (version.equals(note.version) && markdown.equals(note.markdown)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the version hash plus the markdown hash, so hashes 2 and 5 give 67.
        int i = version.hashCode() * 31;
        return markdown.hashCode() + i;
    }

    @Override
    public final String toString() {
        return CachePolicy$EnumUnboxingLocalUtility.m("ReleaseNote(version=", version, ", markdown=", markdown, ")");
    }
}
