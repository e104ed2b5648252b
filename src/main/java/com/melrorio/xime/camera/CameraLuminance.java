/*
 * Carries one camera frame's luminance bytes, row by row, together with its width and height, plus
 * equality, hashing and a text form built from those fields.
 */
package com.melrorio.xime.camera;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

import java.util.Arrays;

/**
 * 相机亮度数据：原始字节及其宽高。
 */
public
final
class CameraLuminance {
  public final byte[] bytes;

  public final int width;

  public final int height;

  public
  CameraLuminance(byte[] bytes, int width, int height) {
    this.bytes = bytes;
    this.width = width;
    this.height = height;
  }

  @Override
  public
  final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof CameraLuminance) {
      CameraLuminance luminance = (CameraLuminance) o;
      if (bytes.equals(luminance.bytes) && width == luminance.width && height == luminance.height) {
        return true;
      }
    }
    return false;
  }

  @Override
  public
  final int hashCode() {
    // Arrays.hashCode makes the hash depend on the bytes' contents, not on the array's identity.
    int hash = Arrays.hashCode(bytes) * 31;
    int combined = ZoomValue$$ExternalSyntheticOutline0.m(width, hash, 31);
    return Integer.hashCode(height) + combined;
  }

  @Override
  public
  final String toString() {
    // Arrays.toString lists every byte, so the text grows with the frame: a 640 by 480 frame gives
    // 307200 numbers.
    String bytesText = Arrays.toString(bytes);
    return ZoomValue$$ExternalSyntheticOutline0.m(
      CachePolicy$EnumUnboxingLocalUtility.m_2(width, "CameraLuminance(bytes=", bytesText, ", width=", ", height="),
      height,
      ")"
    );
  }
}
