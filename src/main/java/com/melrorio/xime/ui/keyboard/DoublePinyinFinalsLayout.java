/*
 * Holds lines of text with a font size in sp and a height in dp, in final fields with value
 * equality. equals compares the lines by list equality and both floats with Float.compare, so NaN
 * matches NaN while 0.0 and -0.0 differ. hashCode combines all three fields, and toString lists
 * them by name.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import java.util.List;

public final class DoublePinyinFinalsLayout {
    public final List<String> lines;
    public final float fontSp;
    public final float heightDp;

    public DoublePinyinFinalsLayout(List<String> lines, float fontSp, float heightDp) {
        this.lines = lines;
        this.fontSp = fontSp;
        this.heightDp = heightDp;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DoublePinyinFinalsLayout)) {
            return false;
        }
        DoublePinyinFinalsLayout other = (DoublePinyinFinalsLayout) obj;
        if (!this.lines.equals(other.lines)) {
            return false;
        }
        if (Float.compare(this.fontSp, other.fontSp) == 0 && Float.compare(this.heightDp, other.heightDp) == 0) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return Float.hashCode(this.heightDp) + ZoomValue$$ExternalSyntheticOutline0.m(this.lines.hashCode() * 31, this.fontSp, 31);
    }

    public final String toString() {
        return "DoublePinyinFinalsLayout(lines=" + this.lines + ", fontSp=" + this.fontSp + ", heightDp=" + this.heightDp + ")";
    }
}
