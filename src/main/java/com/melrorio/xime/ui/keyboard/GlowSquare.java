/*
 * Immutable value for one square, given by x, y, side, angle and spin. It has equality, hashing
 * and a string form that each cover all five fields in declaration order.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import com.melrorio.xime.model.InputPlan$$ExternalSyntheticOutline0;

/**
 * 一个旋转的发光方块。
 *
 * @property x 横坐标。
 * @property y 纵坐标。
 * @property angle 旋转角度。
 * @property spin 旋转角度的变化量。
 */
public final class GlowSquare {
    public final float x;

    public final float y;

    /** 边长。 */
    public final float side;

    public final float angle;

    public final float spin;

    /**
     * Stores the values as given. A negative side or any angle range is not checked.
     */
    public GlowSquare(float x, float y, float side, float angle, float spin) {
        this.x = x;
        this.y = y;
        this.side = side;
        this.angle = angle;
        this.spin = spin;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GlowSquare)) {
            return false;
        }
        GlowSquare that = (GlowSquare) other;
        // Compares with Float.compare, so NaN fields match each other while 0.0f and -0.0f do not.
        return Float.compare(this.x, that.x) == 0
                && Float.compare(this.y, that.y) == 0
                && Float.compare(this.side, that.side) == 0
                && Float.compare(this.angle, that.angle) == 0
                && Float.compare(this.spin, that.spin) == 0;
    }

    @Override
    public final int hashCode() {
        // Seeds with Float.hashCode(x) * 31, then folds y, side and angle through the helper with
        // multiplier 31, and finally adds the spin hash.
        int result = ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.x) * 31, this.y, 31), this.side, 31), this.angle, 31);
        return Float.hashCode(this.spin) + result;
    }

    @Override
    public final String toString() {
        // The builder starts with the x and y labels and values. The next two calls append side,
        // angle and spin in that order and close the parenthesis.
        StringBuilder builder = CameraState$Type$EnumUnboxingLocalUtility.m("GlowSquare(x=", this.x, ", y=", this.y, ", side=");
        InputPlan$$ExternalSyntheticOutline0.m(builder, this.side, ", angle=", this.angle, ", spin=");
        return CameraState$Type$EnumUnboxingLocalUtility.m(builder, this.spin, ")");
    }
}
