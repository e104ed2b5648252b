/*
 * Value pairing of an image and a package name, equal and hashed on both fields.
 */
package com.melrorio.xime.clipboard;

/** An image that could not be pasted into the app [packageName]. */
public final class ImagePasteFailure {
    public final ClipboardImage image;
    public final String packageName;

    public ImagePasteFailure(ClipboardImage image, String packageName) {
        this.image = image;
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ImagePasteFailure) {
                ImagePasteFailure failure = (ImagePasteFailure)other;
                // Equality delegates to ClipboardImage.equals, so two failures match only when
                // that type considers the images equal and the package names are identical.
                if (this.image.equals(failure.image) && this.packageName.equals(failure.packageName)) {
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
        int result = this.image.hashCode();
        // Image hash × 31 + package name hash, built from the same two fields that equals
        // compares.
        return result * 31 + this.packageName.hashCode();
    }

    @Override
    public String toString() {
        return "ImagePasteFailure(image=" + this.image + ", packageName=" + this.packageName + ")";
    }
}
