package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.unit.Dp;

/**
 * 编辑器按键的阴影参数。
 */
public final class EditorKeyShadow {
    /** 是否显示阴影。 */
    public final boolean enabled;
    /** 阴影高度（Dp）。 */
    public final float elevation;
    /** 按键形状的圆角半径（Dp）。 */
    public final float shapeRadius;
  
    /**
     * Values are stored as given, with no range check. A negative elevation or radius is kept.
     */
    public EditorKeyShadow(boolean enabled, float elevation, float shapeRadius) {
        this.enabled = enabled;
        this.elevation = elevation;
        this.shapeRadius = shapeRadius;
    }

    /**
     * All three fields must match; the Dp fields compare through Dp.equals_impl0.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EditorKeyShadow)) return false;
        EditorKeyShadow that = (EditorKeyShadow) o;
        return enabled == that.enabled &&
                Dp.equals_impl0(elevation, that.elevation) &&
                Dp.equals_impl0(shapeRadius, that.shapeRadius);
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(enabled);
        result = 31 * result + Float.hashCode(elevation);
        result = 31 * result + Float.hashCode(shapeRadius);
        return result;
    }

    @Override
    public final String toString() {
        return "EditorKeyShadow(" +
                "enabled=" + enabled +
                ", elevation=" + Dp.toString_impl(elevation) +
                ", shapeRadius=" + Dp.toString_impl(shapeRadius) +
                ')';
    }
}
