/*
 * Defines a stroke key by three strings, id, swipeDigit and commit, and gives it value equality,
 * hashing and a text form.
 */
package com.melrorio.xime.ui.keyboard;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class StrokeKeyDef {
    public final String commit;
    public final String id;
    public final String swipeDigit;

    public StrokeKeyDef(String id, String swipeDigit, String commit) {
        this.id = id;
        this.swipeDigit = swipeDigit;
        this.commit = commit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StrokeKeyDef)) {
            return false;
        }
        StrokeKeyDef strokeKeyDef = (StrokeKeyDef) obj;
        // All three strings must match. Each is compared with equals, so none may be null on this
        // side.
        return this.id.equals(strokeKeyDef.id) && this.swipeDigit.equals(strokeKeyDef.swipeDigit) && this.commit.equals(strokeKeyDef.commit);
    }

    @Override
    public final int hashCode() {
        // Folds swipeDigit into id.hashCode() * 31 through a shared helper with multiplier 31,
        // then adds commit's hash, following the field order used in equals.
        return this.commit.hashCode() + CameraState$Type$EnumUnboxingLocalUtility.m(this.id.hashCode() * 31, 31, this.swipeDigit);
    }

    @Override
    public final String toString() {
        return MapInfo$$ExternalSyntheticOutline0.m(CameraState$Type$EnumUnboxingLocalUtility.m("StrokeKeyDef(id=",
                this.id, ", swipeDigit=", this.swipeDigit, ", commit="), this.commit, ")");
    }
}
