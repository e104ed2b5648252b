/*
 * An immutable value type for a feather band: four integer edges and an alpha. It has field-wise
 * equals and hashCode, and a toString that labels each field. The constructor takes its arguments
 * as (left, alpha, top, right, bottom). That is not the field order, so positional calls must
 * follow it exactly.
 */
package com.melrorio.xime.ui.theme;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

/** Which strip of the Glass backdrop to feather. */
public final class GlassFeatherBand {
  public final int top;
  public final int left;
  public final int right;
  public final int bottom;
  public final float alpha;

  /**
   * The alpha is the second argument and top the third. Swapping any of the int arguments still
   * compiles.
   */
  public GlassFeatherBand(int left, float alpha, int top, int right, int bottom) {
    this.top = top;
    this.left = left;
    this.right = right;
    this.bottom = bottom;
    this.alpha = alpha;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof GlassFeatherBand)) {
      return false;
    }
    GlassFeatherBand otherAsGlassFeatherBand = (GlassFeatherBand) other;
    // Float.compare makes a NaN alpha equal to itself and treats 0.0 and -0.0 as different. This
    // matches Float.hashCode below.
    return this.left == otherAsGlassFeatherBand.left && this.top == otherAsGlassFeatherBand.top && this.right == otherAsGlassFeatherBand.right && this.bottom == otherAsGlassFeatherBand.bottom && Float.compare(this.alpha, otherAsGlassFeatherBand.alpha) == 0;
  }

  @Override
  public final int hashCode() {
    // The hash folds left, then top, right and bottom with the multiplier 31, and adds the alpha's
    // hash last.
    int result = Integer.hashCode(this.left) * 31;
    result = ZoomValue$$ExternalSyntheticOutline0.m(this.top, result, 31);
    result = ZoomValue$$ExternalSyntheticOutline0.m(this.right, result, 31);
    result = ZoomValue$$ExternalSyntheticOutline0.m(this.bottom, result, 31);
    return Float.hashCode(this.alpha) + result;
  }

  @Override
  public final String toString() {
    // The labels go left, top, right, bottom, alpha, which is field order, not constructor order.
    StringBuilder sb = CameraState$Type$EnumUnboxingLocalUtility.m_2(this.left, this.top, "GlassFeatherBand(left=", ", top=", ", right=");
    CachePolicy$EnumUnboxingLocalUtility.m(sb, this.right, ", bottom=", this.bottom, ", alpha=");
    sb.append(this.alpha);
    sb.append(")");
    return sb.toString();
  }
}
