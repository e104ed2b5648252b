/*
 * Immutable triple of top, height and end floats with value equality. toString writes each field
 * with a ".dp" suffix appended to the float text, so a top of 8 prints as "8.0.dp".
 */
package com.melrorio.xime.ui.keyboard;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.compose.ui.unit.Dp;

public final class FormulaPreviewBand {
    public final float top;

    public final float height;

    public final float end;

    public FormulaPreviewBand(float top, float height, float end) {
        this.top = top;
        this.height = height;
        this.end = end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FormulaPreviewBand)) {
            return false;
        }
        FormulaPreviewBand that = (FormulaPreviewBand) other;
        // Float.compare treats NaN as equal to NaN and -0.0f as different from 0.0f.
        return Float.compare(this.top, that.top) == 0
                && Float.compare(this.height, that.height) == 0
                && Float.compare(this.end, that.end) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is top's hash times 31 folded with height, plus end's hash.
        int result = ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.top) * 31, this.height, 31);
        return Float.hashCode(this.end) + result;
    }

    @Override
    public final String toString() {
        // This is plain string concatenation of the float, so the suffix follows Java's float text
        // form, for example "12.5.dp".
        String topText = this.top + ".dp";
        String heightText = this.height + ".dp";
        String endText = this.end + ".dp";
        return MapInfo$$ExternalSyntheticOutline0.m(CameraState$Type$EnumUnboxingLocalUtility.m("FormulaPreviewBand(top=", topText, ", height=", heightText, ", end="), endText, ")");
    }
}
