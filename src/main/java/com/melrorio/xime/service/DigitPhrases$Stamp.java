/*
 * Stamp identifying a file by its path, modified value and length, used as a value that compares
 * all three.
 */
package com.melrorio.xime.service;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

/**
 * 文件指纹：路径 + 修改时间 + 大小。
 */
public final class DigitPhrases$Stamp {
    public final String path;
    public final long modified;
    public final long length;

    public DigitPhrases$Stamp(String path, long modified, long length) {
        this.path = path;
        this.modified = modified;
        this.length = length;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DigitPhrases$Stamp) {
                DigitPhrases$Stamp stamp = (DigitPhrases$Stamp) o;
                // A change in any one of path, modified or length makes two stamps unequal, so a
                // file rewritten at the same path with a new size or time no longer matches its
                // old stamp.
                if (path.equals(stamp.path) && modified == stamp.modified && length == stamp.length) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // All three fields compared by equals feed the hash, with length added last.
        int result = MapInfo$$ExternalSyntheticOutline0.m(path.hashCode() * 31, 31, modified);
        return Long.hashCode(length) + result;
    }

    @Override
    public final String toString() {
        return "Stamp(path=" + path + ", modified=" + modified + ", length=" + length + ")";
    }
}
