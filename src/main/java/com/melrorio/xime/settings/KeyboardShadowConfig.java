/*
 * Immutable shadow setting: an on/off flag plus integer elevation and shape radius, compared,
 * hashed and printed field by field. Disabled configs with different elevations or radii are still
 * unequal.
 */
package com.melrorio.xime.settings;

public final class KeyboardShadowConfig {

    public final boolean enabled;
    public final int elevation;
    public final int shapeRadius;

    public KeyboardShadowConfig(boolean enabled, int elevation, int shapeRadius) {
        this.enabled = enabled;
        this.elevation = elevation;
        this.shapeRadius = shapeRadius;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof KeyboardShadowConfig)) return false;
        KeyboardShadowConfig that = (KeyboardShadowConfig) other;
        // Checks enabled first, then elevation, then shapeRadius.
        if (this.enabled != that.enabled) return false;
        if (this.elevation != that.elevation) return false;
        return this.shapeRadius == that.shapeRadius;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode is the value itself, so enabled=true, elevation 4 and radius 8 give
        // (1231*31+4)*31+8 = 1183123.
        int result = Boolean.hashCode(this.enabled);
        result = 31 * result + Integer.hashCode(this.elevation);
        result = 31 * result + Integer.hashCode(this.shapeRadius);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("KeyboardShadowConfig(enabled=");
        sb.append(this.enabled);
        sb.append(", elevation=");
        sb.append(this.elevation);
        sb.append(", shapeRadius=");
        sb.append(this.shapeRadius);
        sb.append(")");
        return sb.toString();
    }
}
