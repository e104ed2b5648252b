/*
 * Value type describing one display mode by id, width, height and refresh rate, with equality,
 * hashing and text output over all four fields.
 */
package com.melrorio.xime.ui.settings;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class SettingsRefreshRate$Mode {
    public final int id;
    public final int width;
    public final int height;
    public final float refreshRate;

    public SettingsRefreshRate$Mode(int id, int width, int height, float refreshRate) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingsRefreshRate$Mode)) {
            return false;
        }
        SettingsRefreshRate$Mode mode = (SettingsRefreshRate$Mode) obj;
        if (this.id != mode.id || this.width != mode.width || this.height != mode.height) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==,
        // which keeps equals consistent with Float.hashCode.
        return Float.compare(this.refreshRate, mode.refreshRate) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines all four fields, starting from id times 31, so modes that are equal under
        // equals hash alike.
        return Float.hashCode(this.refreshRate) + ZoomValue$$ExternalSyntheticOutline0.m(this.height, ZoomValue$$ExternalSyntheticOutline0.m(this.width, Integer.hashCode(this.id) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        // Produces text of the form Mode(id=1, width=1080, height=2400, refreshRate=60.0) for a
        // mode built with those values.
        StringBuilder builder = CameraState$Type$EnumUnboxingLocalUtility.m_2(this.id, this.width, "Mode(id=", ", width=", ", height=");
        builder.append(this.height);
        builder.append(", refreshRate=");
        builder.append(this.refreshRate);
        builder.append(")");
        return builder.toString();
    }
}
