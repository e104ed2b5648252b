/*
 * Immutable zoom-and-pan triple with value equality and a matching hash.
 */
package com.melrorio.xime.ocr;

/**
 * 图片变换：缩放 + 平移。
 */
public final class OcrImageTransform {
    public final float zoom;
    public final float panX;
    public final float panY;

    public OcrImageTransform(float zoom, float panX, float panY) {
        this.zoom = zoom;
        this.panX = panX;
        this.panY = panY;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OcrImageTransform)) return false;
        OcrImageTransform that = (OcrImageTransform) o;
        // Float.compare rather than == makes NaN equal to itself and tells 0.0 apart from -0.0,
        // matching Float.hashCode so equal transforms always hash alike.
        if (Float.compare(this.zoom, that.zoom) != 0) return false;
        if (Float.compare(this.panX, that.panX) != 0) return false;
        return Float.compare(this.panY, that.panY) == 0;
    }

    @Override
    public final int hashCode() {
        int result = Float.hashCode(this.zoom);
        result = 31 * result + Float.hashCode(this.panX);
        result = 31 * result + Float.hashCode(this.panY);
        return result;
    }

    @Override
    public final String toString() {
        return "OcrImageTransform(zoom=" + this.zoom + ", panX=" + this.panX + ", panY=" + this.panY + ")";
    }
}
