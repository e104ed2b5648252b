/*
 * A value type that pairs a Bitmap with two pixel dimensions, the original width and height.
 * equals and hashCode cover all three fields, so two instances match only when their bitmaps are
 * equal and both dimensions agree. That makes it usable as a map key or for change detection.
 * toString lists each field by name.
 */
package com.melrorio.xime.ui.theme;

import android.graphics.Bitmap;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

/**
 * A Bitmap plus its original pixel dimensions.
 */
public final class FrostedSourceImage {
  public final Bitmap bitmap;
  public final int originalWidth;
  public final int originalHeight;

  public FrostedSourceImage(Bitmap bitmap, int originalWidth, int originalHeight) {
    this.bitmap = bitmap;
    this.originalWidth = originalWidth;
    this.originalHeight = originalHeight;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FrostedSourceImage)) {
      return false;
    }
    FrostedSourceImage otherAsFrostedSourceImage = (FrostedSourceImage) other;
    // The bitmap is compared with its own equals, then the width, then the height. Any mismatch
    // returns false.
    return this.bitmap.equals(otherAsFrostedSourceImage.bitmap) && this.originalWidth == otherAsFrostedSourceImage.originalWidth && this.originalHeight == otherAsFrostedSourceImage.originalHeight;
  }

  @Override
  public final int hashCode() {
    // Starts from the bitmap hash times 31, folds in originalWidth, then adds the height's hash.
    // Equal objects therefore hash alike.
    int result = this.bitmap.hashCode() * 31;
    result = ZoomValue$$ExternalSyntheticOutline0.m(this.originalWidth, result, 31);
    return Integer.hashCode(this.originalHeight) + result;
  }

  @Override
  public final String toString() {
    return ZoomValue$$ExternalSyntheticOutline0.m(
      new StringBuilder("FrostedSourceImage(bitmap=").append(this.bitmap).append(", originalWidth=").append(this.originalWidth).append(", originalHeight="), this.originalHeight, ")"
    );
  }
}
