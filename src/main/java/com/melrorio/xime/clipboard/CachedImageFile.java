/*
 * Value record of a cached image file's name, size in bytes and last-modified time, compared and
 * hashed on all three fields.
 */
package com.melrorio.xime.clipboard;

public final class CachedImageFile {
    public final String name;
    public final long bytes;
    public final long lastModified;

    public CachedImageFile(String name, long bytes, long lastModified) {
        this.name = name;
        this.bytes = bytes;
        this.lastModified = lastModified;
    }

    @Override
    public boolean equals(Object other) {
        // Two files are equal only when name, size and modification time all match, so the same
        // name with a new timestamp or size counts as a different file.
        if (this != other) {
            if (other instanceof CachedImageFile) {
                CachedImageFile file = (CachedImageFile)other;
                if (this.name.equals(file.name) && this.bytes == file.bytes && this.lastModified == file.lastModified) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields as (name hash × 31 + size hash) × 31 + time hash, so hashCode stays
        // consistent with equals.
        int result = this.name.hashCode();
        result = (result * 31 + Long.hashCode(this.bytes)) * 31;
        return result + Long.hashCode(this.lastModified);
    }

    @Override
    public String toString() {
        return "CachedImageFile(name=" + this.name + ", bytes=" + this.bytes + ", lastModified=" + this.lastModified + ")";
    }
}
