package com.melrorio.xime.model;

/** Download in progress. */
public final class ModelDownloadState$Downloading extends ModelDownloadState {
    public final float progress;
    public final long bytesDownloaded;
    public final long totalBytes;

    /**
     * Parameter order (bytes, total, progress) differs from field order. progress is taken as
     * given and never checked against the byte counts.
     */
    public ModelDownloadState$Downloading(long bytesDownloaded, long totalBytes, float progress) {
        this.progress = progress;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytes = totalBytes;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ModelDownloadState$Downloading)) {
            return false;
        }
        ModelDownloadState$Downloading that = (ModelDownloadState$Downloading) other;
        // Float.compare makes NaN progress equal to itself, matching Float.hashCode.
        return Float.compare(this.progress, that.progress) == 0
                && this.bytesDownloaded == that.bytesDownloaded
                && this.totalBytes == that.totalBytes;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(progress);
        result = 31 * result + Long.hashCode(bytesDownloaded);
        result = 31 * result + Long.hashCode(totalBytes);
        return result;
    }

    @Override
    public String toString() {
        return "Downloading(progress=" + progress + ", bytesDownloaded=" + bytesDownloaded
                + ", totalBytes=" + totalBytes + ")";
    }
}
