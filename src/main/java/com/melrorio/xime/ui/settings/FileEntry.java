/*
 * Immutable snapshot of one file-listing entry: the File plus its directory flag, name, size and
 * modification time, all captured at creation. Equality covers all five fields, so an entry taken
 * again after the file's size or modification time changes compares unequal.
 */
package com.melrorio.xime.ui.settings;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import java.io.File;

public final class FileEntry {
    public final File file;
    public final boolean isDirectory;
    public final long lastModified;
    public final String name;
    public final long size;

    public FileEntry(File file, boolean isDirectory, String name, long size, long lastModified) {
        this.file = file;
        this.isDirectory = isDirectory;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FileEntry)) {
            return false;
        }
        FileEntry fileEntry = (FileEntry) obj;
        // File.equals compares path names only, not what is on disk, and name must be non-null.
        // For example, the same path and name with size 10 and size 12 give false.
        return this.file.equals(fileEntry.file) && this.isDirectory == fileEntry.isDirectory && this.name.equals(fileEntry.name) && this.size == fileEntry.size && this.lastModified == fileEntry.lastModified;
    }

    @Override
    public final int hashCode() {
        // The hash starts from file.hashCode() * 31 and mixes in isDirectory, name, size and
        // lastModified, the same fields that equals compares.
        return Long.hashCode(this.lastModified) + MapInfo$$ExternalSyntheticOutline0.m(CameraState$Type$EnumUnboxingLocalUtility.m(ZoomValue$$ExternalSyntheticOutline0.m(this.file.hashCode() * 31, 31, this.isDirectory), 31, this.name), 31, this.size);
    }

    @Override
    public final String toString() {
        return "FileEntry(file=" + this.file + ", isDirectory=" + this.isDirectory + ", name=" + this.name + ", size=" + this.size + ", lastModified=" + this.lastModified + ")";
    }
}
