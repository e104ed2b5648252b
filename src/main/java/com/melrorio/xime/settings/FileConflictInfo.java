/*
 * Holds one file's conflict details: its name, the SHA-256 of the local and incoming copies, and
 * the lists that claim it. Equality, hashing and text form cover all four fields.
 */
package com.melrorio.xime.settings;

import java.util.List;

/**
 * 描述单个文件的冲突详情。
 *
 * fileName       文件名
 * existingSha256 本地文件 SHA-256
 * newSha256      新文件 SHA-256
 * claimedBy      声明该文件的列表
 */
public final class FileConflictInfo {
    public final String fileName;
    public final String existingSha256;
    public final String newSha256;
    public final List claimedBy;

    public FileConflictInfo(String fileName, String existingSha256, String newSha256, List claimedBy) {
        this.fileName = fileName;
        this.existingSha256 = existingSha256;
        this.newSha256 = newSha256;
        this.claimedBy = claimedBy;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileConflictInfo)) {
            return false;
        }
        FileConflictInfo info = (FileConflictInfo) o;
        // Every field must be non-null here, because equals is called on each field of this
        // object.
        return fileName.equals(info.fileName) && existingSha256.equals(info.existingSha256)
                && newSha256.equals(info.newSha256) && claimedBy.equals(info.claimedBy);
    }

    public final List getClaimedBy() {
        return claimedBy;
    }

    public final String getFileName() {
        return fileName;
    }

    @Override
    public final int hashCode() {
        int result = fileName.hashCode();
        // The hash folds the fields in order with multiplier 31. For hashes a, b, c, d it gives
        // ((a*31+b)*31+c)*31+d, so equal objects hash alike.
        result = (result * 31 + existingSha256.hashCode()) * 31;
        result = (result + newSha256.hashCode()) * 31;
        // claimedBy takes part in equals and hashCode, so two records differ when only their
        // claiming lists differ.
        return claimedBy.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "FileConflictInfo(fileName=" + fileName + ", existingSha256=" + existingSha256
                + ", newSha256=" + newSha256 + ", claimedBy=" + claimedBy + ")";
    }
}
