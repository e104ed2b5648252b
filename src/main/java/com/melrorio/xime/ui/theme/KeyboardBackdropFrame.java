/*
 * A value type for one backdrop frame, holding two packed longs: an Offset origin and an IntSize
 * size. equals delegates to the Compose equality helpers for each kind, hashCode combines the two
 * raw longs, and toString prints both in their Compose text forms.
 */
package com.melrorio.xime.ui.theme;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.unit.IntSize;

/**
 * Backdrop frame: `origin` is a packed Offset, `size` a packed IntSize.
 */
public final class KeyboardBackdropFrame {
  public final long origin;
  public final long size;

  public KeyboardBackdropFrame(long origin, long size) {
    this.origin = origin;
    this.size = size;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof KeyboardBackdropFrame)) {
      return false;
    }
    KeyboardBackdropFrame otherAsKeyboardBackdropFrame = (KeyboardBackdropFrame) other;
    // Both parts must match: the origin through Offset and the size through IntSize.
    return Offset.equals_impl0(this.origin, otherAsKeyboardBackdropFrame.origin) && IntSize.equals_impl0(this.size, otherAsKeyboardBackdropFrame.size);
  }

  @Override
  public final int hashCode() {
    // Hashes the raw packed bits of origin times 31, plus the hash of size.
    int result = Long.hashCode(this.origin) * 31;
    return Long.hashCode(this.size) + result;
  }

  @Override
  public final String toString() {
    return "KeyboardBackdropFrame(origin=" + Offset.toString_impl(this.origin) + ", size=" + IntSize.toString_impl(this.size) + ")";
  }
}
