/*
 * Lazily builds one shared refraction RuntimeShader and binds all of its uniforms, the image
 * included, in a single call, so a shared instance never pairs one caller's image with another's
 * geometry; getShared returns null when creation threw.
 */
package com.melrorio.xime.ui.theme;

import android.graphics.BitmapShader;
import android.graphics.RuntimeShader;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Holds the shared refraction shader and binds its uniforms.
 */
public abstract class LiquidRefractionShader {

  public static final Lazy shared$delegate = LazyKt.lazy(new LiquidShaderSupplier(5));

  public static RuntimeShader getShared() {
    return (RuntimeShader) shared$delegate.getValue();
  }

  public static void bind(
      RuntimeShader shader,
      BitmapShader image,
      float lensWidth,
      float lensHeight,
      float radius,
      float bevel,
      float strength,
      float spread,
      float originX,
      float originY,
      float pixelsPerUnitX,
      float pixelsPerUnitY) {
    shader.setInputShader("image", image);
    shader.setFloatUniform("iSize", lensWidth, lensHeight);
    shader.setFloatUniform("radius", radius);
    shader.setFloatUniform("bevel", bevel);
    shader.setFloatUniform("strength", strength);
    shader.setFloatUniform("spread", spread);
    // Origin and pixelsPerUnit map a lens point p to image pixels as (p - origin) * pixelsPerUnit,
    // e.g. p 30 with origin 10 and scale 2 samples pixel 40.
    shader.setFloatUniform("imageOrigin", originX, originY);
    shader.setFloatUniform("pixelsPerUnit", pixelsPerUnitX, pixelsPerUnitY);
  }
}
