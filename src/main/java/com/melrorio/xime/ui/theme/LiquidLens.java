/*
 * Ten float parameters for a lens, fixed at construction. Three are in dp, as their comments say.
 * Nothing here checks ranges or converts units.
 */
package com.melrorio.xime.ui.theme;

/**
 * Parameters of the menu-bar lens.
 */
public final class LiquidLens {
  /** Bevel width in dp. */
  public final float bevelDp;
  /** Bend in dp. */
  public final float bendDp;
  public final float spread;
  public final float visibility;
  public final float saturation;
  public final float specular;
  public final float backLight;
  /** Specular band width in dp. */
  public final float specularWidthDp;
  public final float glow;
  public final float shade;

  /**
   * The arguments follow field order, and all ten are floats, so a transposed argument still
   * compiles without error.
   */
  public LiquidLens(float bevelDp, float bendDp, float spread, float visibility, float saturation, float specular, float backLight, float specularWidthDp, float glow, float shade) {
    this.bevelDp = bevelDp;
    this.bendDp = bendDp;
    this.spread = spread;
    this.visibility = visibility;
    this.saturation = saturation;
    this.specular = specular;
    this.backLight = backLight;
    this.specularWidthDp = specularWidthDp;
    this.glow = glow;
    this.shade = shade;
  }
}
