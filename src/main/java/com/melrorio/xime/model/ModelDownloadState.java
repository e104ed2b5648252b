/*
 * Models one model download's state as immutable values: the shared Idle instance, Complete,
 * Downloading with byte counts and a progress fraction, and Error with a message. Complete,
 * Downloading and Error compare by value, so two separately built equal states are equal.
 */
package com.melrorio.xime.model;

/** State of one model download, as ModelManager.downloadStates reports it per model id. */
public abstract class ModelDownloadState {
    /** Nothing running and nothing installed by this session. */
    public static final ModelDownloadState Idle = new ModelDownloadState() {
        // Idle keeps Object's identity equality; as the single instance, it is matched by
        // reference.
        @Override
        public String toString() {
            return "Idle";
        }
    };

    /** The files are downloaded, checked and installed. */
    public static final class Complete extends ModelDownloadState {
        @Override
        public boolean equals(Object other) {
            // Every Complete equals every other, so new Complete() instances are interchangeable.
            return other instanceof Complete;
        }

        @Override
        public int hashCode() {
            // A constant hash keeps all equal Complete values hashing alike, as equals requires.
            return 1;
        }

        @Override
        public String toString() {
            return "Complete";
        }
    }

    /** Download in progress. */
    public static final class Downloading extends ModelDownloadState {
        public final float progress;
        public final long bytesDownloaded;
        public final long totalBytes;

        /**
         * Arguments come as bytes, total, progress, unlike the field order; progress is stored as
         * given, not worked out from the two counts.
         */
        public Downloading(long bytesDownloaded, long totalBytes, float progress) {
            this.progress = progress;
            this.bytesDownloaded = bytesDownloaded;
            this.totalBytes = totalBytes;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Downloading)) {
                return false;
            }
            Downloading that = (Downloading) other;
            // Float.compare treats two NaN progress values as equal and 0.0f and -0.0f as
            // different, unlike ==.
            return Float.compare(this.progress, that.progress) == 0
                    && this.bytesDownloaded == that.bytesDownloaded
                    && this.totalBytes == that.totalBytes;
        }

        @Override
        public int hashCode() {
            // Folds the same three fields equals compares, with the usual 31 multiplier.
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

    /** Error with message. */
    public static final class Error extends ModelDownloadState {
        public final String message;

        public Error(String message) {
            this.message = message;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Error)) {
                return false;
            }
            Error that = (Error) other;
            // Two errors are equal when their message text matches.
            return this.message.equals(that.message);
        }

        @Override
        public int hashCode() {
            return message.hashCode();
        }

        @Override
        public String toString() {
            return "Error(message=" + message + ")";
        }
    }
}
