/*
 * Immutable value holding a key name with its x, y and width in dp, with equality, hashing and
 * text all built from those four fields.
 */
package com.melrorio.xime;

/**
 * 键位置记录：键名及其以 Dp 计的 x、y 坐标和宽度。
 */
public
final
class LayoutKeyPlacement {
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
      // Float.compare rather than == makes NaN equal to itself and tells 0.0 from -0.0, which
      // matches how Float.hashCode treats them below.
      if (key.equals(placement.key)
        && Float.compare(x, placement.x) == 0
        && Float.compare(y, placement.y) == 0
        && Float.compare(width, placement.width) == 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public
  final int hashCode() {
    int hash = ((key.hashCode() * 31 + Float.hashCode(x)) * 31 + Float.hashCode(y)) * 31;
    return Float.hashCode(width) + hash;
  }

  @Override
  public
  final String toString() {
    // Each number gets a .dp suffix, so x = 12.5 prints as x=12.5.dp.
    String xText = x + ".dp";
    String yText = y + ".dp";
    String widthText = width + ".dp";
    return "LayoutKeyPlacement(key=" + key + ", x=" + xText + ", y=" + yText + ", width=" + widthText + ")";
  }
}
