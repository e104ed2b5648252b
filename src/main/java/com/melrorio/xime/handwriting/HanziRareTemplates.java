/*
 * Holds template data as plain arrays plus an inverted bucket index that maps each bucket to
 * template indices; the constructor stores every array as passed, without copying.
 */
package com.melrorio.xime.handwriting;

public final class HanziRareTemplates {

    public final int[] labels;
    public final int[] labelOf;
    public final short[] cls;
    public final byte[] vals;
    public final int n;
    /** 倒排桶：bucketItems 中 [bucketStart[i], bucketStart[i+1]) 为第 i 桶的模板下标。 */
    public final int[] bucketStart;
    /**
     * bucketStart needs one more entry than there are buckets, and its last entry marks the end of
     * this array.
     */
    public final int[] bucketItems; // flat 模板下标

    public HanziRareTemplates(int[] labels, int[] labelOf, short[] cls, byte[] vals,
                       int n, int[] bucketStart, int[] bucketItems) {
        this.labels = labels;
        this.labelOf = labelOf;
        this.cls = cls;
        this.vals = vals;
        this.n = n;
        this.bucketStart = bucketStart;
        this.bucketItems = bucketItems;
    }
}
