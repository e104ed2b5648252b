/*
 * Holds the handles that SamsungWindowBlur resolves by reflection for One UI window blur: the
 * builder constructor, the window blur mode value, the three builder setters, the build method and
 * the View method that installs the result. It is an immutable value whose equals, hashCode and
 * toString cover all seven members, with the mode compared as an int and the reflective handles by
 * their own equals.
 */
package com.melrorio.xime.ui.theme;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class SamsungWindowBlur$Api {

    public final Method apply;
    public final Method build;
    public final Constructor builder;
    public final Method color;
    public final Method corners;
    /**
     * Read from a static int field and passed to the builder constructor as its only argument.
     */
    public final int mode;
    public final Method radius;

    public SamsungWindowBlur$Api(Constructor builder, int mode, Method radius, Method color, Method corners, Method build, Method apply) {
        this.builder = builder;
        this.mode = mode;
        this.radius = radius;
        this.color = color;
        this.corners = corners;
        this.build = build;
        this.apply = apply;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SamsungWindowBlur$Api)) {
            return false;
        }
        SamsungWindowBlur$Api api = (SamsungWindowBlur$Api) other;
        return this.builder.equals(api.builder) && this.mode == api.mode && this.radius.equals(api.radius) && this.color.equals(api.color) && this.corners.equals(api.corners) && this.build.equals(api.build) && this.apply.equals(api.apply);
    }

    public int hashCode() {
        // Folds in every member that equals compares, starting from builder, so equal instances
        // hash alike.
        return ((((((((ZoomValue$$ExternalSyntheticOutline0.m(this.mode, this.builder.hashCode() * 31, 31) + this.radius.hashCode()) * 31) + this.color.hashCode()) * 31) + this.corners.hashCode()) * 31) + this.build.hashCode()) * 31) + this.apply.hashCode();
    }

    public String toString() {
        return "Api(builder=" + this.builder + ", mode=" + this.mode + ", radius=" + this.radius + ", color=" + this.color + ", corners=" + this.corners + ", build=" + this.build + ", apply=" + this.apply + ")";
    }
}
