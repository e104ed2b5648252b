/*
 * Holds one rendered backdrop: an optional bitmap, the size it was rendered at, two flags, and an
 * optional wallpaper picture. layer_ozmzZPI turns it into a BackdropLayer for a given container
 * size. It passes the motion flag, whether a picture exists, the image flag and both sizes to
 * Preconditions.backdropResizeDraw_JfIMj0M and takes the ordinal of the result. Mode 1 draws the
 * picture, mode 2 draws the rendered bitmap, and mode 0 draws nothing.
 */
package com.melrorio.xime.ui.theme;

import android.graphics.RectF;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.AndroidImageBitmap;
import androidx.compose.ui.graphics.Color;

import coil.util._Utils$$ExternalSyntheticBUOutline0;

import com.melrorio.xime.settings.BackgroundConfig;
import com.melrorio.xime.ui.menubar.DragOrderStateKt$$ExternalSyntheticLambda2;

import com.melrorio.xime.util.Preconditions;

import okhttp3.internal.Tags;

/**
 * Backdrop pixels plus the size they were rendered at.
 */
public final class FrostedBackdropPixels {
  public final AndroidImageBitmap image;
  public final long renderedSize;
  public final boolean inMotion;
  public final boolean isImage;
  public final ResizingBackdropImage picture;

  public FrostedBackdropPixels(AndroidImageBitmap image, long renderedSize, boolean inMotion, boolean isImage, ResizingBackdropImage picture) {
    this.image = image;
    this.renderedSize = renderedSize;
    this.inMotion = inMotion;
    this.isImage = isImage;
    this.picture = picture;
  }

  /**
   * Returns null for mode 0, and also when mode 1 has no picture or mode 2 has no image, so
   * callers must handle a missing layer.
   */
  public final BackdropLayer layer_ozmzZPI(long containerSize) {
    int drawMode = ZoomValue$$ExternalSyntheticOutline0.ordinal(
        Preconditions.backdropResizeDraw_JfIMj0M(this.inMotion, this.picture != null, this.isImage, renderedSize, containerSize));
    if (drawMode != 0) {
      if (drawMode == 1) {
        ResizingBackdropImage wallpaper = this.picture;
        if (wallpaper != null) {
          DragOrderStateKt$$ExternalSyntheticLambda2 place = wallpaper.place;
          // The placement lambda's two captured values are cast to the source image and the
          // background settings, then fitted into containerSize to get the crop bounds.
          RectF bounds = Tags.frostedImageBounds_JVtK1S4((FrostedSourceImage) place.f$0, containerSize, (BackgroundConfig) place.f$1);
          // Copies the Android RectF edges into a Compose Rect, keeping their order.
          Rect crop = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
          // The picture's uncovered value becomes the layer's color.
          return new BackdropLayer(wallpaper.image, crop, new Color(wallpaper.uncovered));
        }
      } else if (drawMode == 2) {
        AndroidImageBitmap image = this.image;
        if (image != null) {
          // The destination rectangle comes only from renderedSize and containerSize, and this
          // layer gets no color.
          Rect place = Preconditions.coverRect_TemP2vQ(this.renderedSize, containerSize);
          return new BackdropLayer(image, place, null);
        }
      } else {
        _Utils$$ExternalSyntheticBUOutline0.m$1();
      }
    }
    return null;
  }
}
