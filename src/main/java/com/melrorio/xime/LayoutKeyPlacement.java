package com.melrorio.xime;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.compose.ui.unit.Dp;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

/**
 * 键位置记录：键名及其以 Dp 计的 x、y 坐标和宽度。
 */
public
final
class LayoutKeyPlacement {
  /**
   * Must not be null: equals and hashCode call methods on it directly.
   */
  public final String key;

  public final float x;

  public final float y;

  public final float width;

  public
  LayoutKeyPlacement(String key, float x, float y, float width) {
    this.key = key;
    this.x = x;
    this.y = y;
    this.width = width;
  }

  @Override
  public
  final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof LayoutKeyPlacement) {
      LayoutKeyPlacement placement = (LayoutKeyPlacement) o;
      // Equality covers all four fields, so hashCode below has to use the same four. Change the
      // two methods together.
      if (key.equals(placement.key)
        && Dp.equals_impl0(x, placement.x)
        && Dp.equals_impl0(y, placement.y)
        && Dp.equals_impl0(width, placement.width)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public
  final int hashCode() {
    int hash = ZoomValue$$ExternalSyntheticOutline0.m(
      ZoomValue$$ExternalSyntheticOutline0.m(key.hashCode() * 31, x, 31),
      y,
      31
    );
    // width is added last, after key, x and y have been combined in that order.
    return Float.hashCode(width) + hash;
  }

  @Override
  public
  final String toString() {
    String xText = Dp.toString_impl(x);
    String yText = Dp.toString_impl(y);
    String widthText = Dp.toString_impl(width);
    return CachePolicy$EnumUnboxingLocalUtility.m(
      CameraState$Type$EnumUnboxingLocalUtility.m("LayoutKeyPlacement(key=", key, ", x=", xText, ", y="),
      yText,
      ", width=",
      widthText,
      ")"
    );
  }
}
