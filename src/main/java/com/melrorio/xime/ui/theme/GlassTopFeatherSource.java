/*
 * Groups a window root View, a Compose State named top and a height in pixels. All three are fixed
 * at construction.
 */
package com.melrorio.xime.ui.theme;

import android.view.View;

import androidx.compose.runtime.State;

public final class GlassTopFeatherSource {
  public final State top;
  public final float heightPx;
  public final View windowRoot;

  public GlassTopFeatherSource(View windowRoot, State top, float heightPx) {
    this.windowRoot = windowRoot;
    this.top = top;
    this.heightPx = heightPx;
  }
}
