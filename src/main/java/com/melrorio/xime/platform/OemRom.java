/*
 * Immutable pairing of a ROM name with a version string, compared and hashed by both fields so
 * instances behave as value keys.
 */
package com.melrorio.xime.platform;

public final class OemRom {
    public final String name;
    public final String version;

    public OemRom(String name, String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OemRom) || !this.name.equals(((OemRom) other).name) || !this.version.equals(((OemRom) other).version)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes name hash times 31 plus version hash. Both fields must be non-null, as equals
        // also requires.
        return (this.name.hashCode() * 31) + this.version.hashCode();
    }

    @Override
    public final String toString() {
        return "OemRom(name=" + this.name + ", version=" + this.version + ")";
    }
}
