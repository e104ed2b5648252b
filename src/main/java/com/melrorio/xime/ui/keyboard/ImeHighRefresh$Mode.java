/*
 * An immutable record of an id, a width, a height and a refresh rate. Its equality, hashing and
 * text use all four fields.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class ImeHighRefresh$Mode {
    public final int height;
    public final int id;
    public final float refreshRate;
    public final int width;

    public ImeHighRefresh$Mode(int id, int width, int height, float refreshRate) {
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
        if (!(obj instanceof ImeHighRefresh$Mode)) {
            return false;
        }
        ImeHighRefresh$Mode mode = (ImeHighRefresh$Mode) obj;
        if (this.id != mode.id) {
            return false;
        }
        if (this.width != mode.width) {
            return false;
        }
        if (this.height != mode.height) {
            return false;
        }
        // Float.compare makes NaN rates equal to each other and 0.0 different from -0.0, which
        // stays consistent with Float.hashCode.
        if (Float.compare(this.refreshRate, mode.refreshRate) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash starts from the id times 31 and folds in width and then height through the
        // helper; the refresh-rate hash is added last without another multiply.
        int hash = Integer.hashCode(this.id) * 31;
        hash = ZoomValue$$ExternalSyntheticOutline0.m(this.width, hash, 31);
        hash = ZoomValue$$ExternalSyntheticOutline0.m(this.height, hash, 31);
        return Float.hashCode(this.refreshRate) + hash;
    }

    @Override
    public final String toString() {
        // The helper receives id, width and the label pieces, and height and refreshRate are then
        // appended to the builder it returns.
        return CameraState$Type$EnumUnboxingLocalUtility.m_2(this.id, this.width, "Mode(id=", ", width=", ", height=")
                .append(this.height).append(", refreshRate=").append(this.refreshRate).append(")").toString();
    }
}
