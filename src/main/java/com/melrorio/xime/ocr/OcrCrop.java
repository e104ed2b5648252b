/*
 * Immutable integer crop rectangle given by its top-left corner and size, with value equality over
 * all four fields and a hash built from the same fields.
 */
package com.melrorio.xime.ocr;

/**
 * 裁剪矩形。
 */
public final class OcrCrop {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public OcrCrop(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OcrCrop)) return false;
        OcrCrop that = (OcrCrop) o;
        if (this.left != that.left) return false;
        if (this.top != that.top) return false;
        if (this.width != that.width) return false;
        return this.height == that.height;
    }

    @Override
    public final int hashCode() {
        // Combines left, top, width and height with multiplier 31; e.g. 1, 2, 3, 4 gives
        // ((1*31+2)*31+3)*31+4 = 31810, so reordering the values changes the hash.
        int result = Integer.hashCode(this.left);
        result = 31 * result + Integer.hashCode(this.top);
        result = 31 * result + Integer.hashCode(this.width);
        result = 31 * result + Integer.hashCode(this.height);
        return result;
    }

    @Override
    public final String toString() {
        return "OcrCrop(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
