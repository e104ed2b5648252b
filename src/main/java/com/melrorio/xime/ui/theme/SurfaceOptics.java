/*
 * Immutable value of nine floats (shade, tint, top, topReach, border, depth, facet, matte, glow)
 * with value-based equals, hashCode and toString, and no other behaviour.
 */
package com.melrorio.xime.ui.theme;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class SurfaceOptics {
    public final float border;
    public final float depth;
    public final float facet;
    public final float glow;
    public final float matte;
    public final float shade;
    public final float tint;
    public final float top;
    public final float topReach;

    /**
     * Parameter order differs from the field declaration order, so callers must pass shade, tint,
     * top, topReach, border, depth, facet, matte, glow in that sequence; swapping two floats still
     * compiles.
     */
    public SurfaceOptics(float shade, float tint, float top, float topReach, float border, float depth, float facet, float matte, float glow) {
        this.shade = shade;
        this.tint = tint;
        this.top = top;
        this.topReach = topReach;
        this.border = border;
        this.depth = depth;
        this.facet = facet;
        this.matte = matte;
        this.glow = glow;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SurfaceOptics)) {
            return false;
        }
        SurfaceOptics surfaceOptics = (SurfaceOptics) other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching
        // Float.hashCode, so the equals and hashCode contract holds for those values too.
        return Float.compare(this.shade, surfaceOptics.shade) == 0 && Float.compare(this.tint, surfaceOptics.tint) == 0 && Float.compare(this.top, surfaceOptics.top) == 0 && Float.compare(this.topReach, surfaceOptics.topReach) == 0 && Float.compare(this.border, surfaceOptics.border) == 0 && Float.compare(this.depth, surfaceOptics.depth) == 0 && Float.compare(this.facet, surfaceOptics.facet) == 0 && Float.compare(this.matte, surfaceOptics.matte) == 0 && Float.compare(this.glow, surfaceOptics.glow) == 0;
    }

    public int hashCode() {
        // Combines every field that equals compares, starting from shade in constructor order,
        // with glow's hash added last.
        return Float.hashCode(this.glow) + ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.shade) * 31, this.tint, 31), this.top, 31), this.topReach, 31), this.border, 31), this.depth, 31), this.facet, 31), this.matte, 31);
    }

    public String toString() {
        // Fields appear in constructor order, matching the parameter order callers use.
        StringBuilder sb = new StringBuilder("SurfaceOptics(shade=");
        sb.append(this.shade);
        sb.append(", tint=");
        sb.append(this.tint);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", topReach=");
        sb.append(this.topReach);
        sb.append(", border=");
        sb.append(this.border);
        sb.append(", depth=");
        sb.append(this.depth);
        sb.append(", facet=");
        sb.append(this.facet);
        sb.append(", matte=");
        sb.append(this.matte);
        sb.append(", glow=");
        return CameraState$Type$EnumUnboxingLocalUtility.m(sb, this.glow, ")");
    }
}
