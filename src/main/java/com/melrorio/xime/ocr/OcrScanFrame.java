/*
 * Immutable float rectangle given by its four edges, with value equality and a matching hash.
 */
package com.melrorio.xime.ocr;

/**
 * 扫描框矩形。
 */
public final class OcrScanFrame {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public OcrScanFrame(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OcrScanFrame)) return false;
        OcrScanFrame that = (OcrScanFrame) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, the same rules
        // Float.hashCode follows, so equal frames always hash the same.
        if (Float.compare(this.left, that.left) != 0) return false;
        if (Float.compare(this.top, that.top) != 0) return false;
        if (Float.compare(this.right, that.right) != 0) return false;
        return Float.compare(this.bottom, that.bottom) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines the edges in declaration order with multiplier 31, so swapping two edges, such
        // as left and right, generally changes the hash.
        int result = Float.hashCode(this.left);
        result = 31 * result + Float.hashCode(this.top);
        result = 31 * result + Float.hashCode(this.right);
        result = 31 * result + Float.hashCode(this.bottom);
        return result;
    }

    @Override
    public final String toString() {
        return "OcrScanFrame(left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + ")";
    }
}
