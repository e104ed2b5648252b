/*
 * Holds one mutable size value that callers read and overwrite directly.
 */
package com.melrorio.xime.ui.theme;

public final class ClipboardBackdropSizeCache {
  public long lastSize;
}
