/*
 * Groups the T9 candidate row height in dp with the candidate and pinyin font sizes in sp, with
 * value equality, hashing and a text form.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class T9CandidateMetrics {
    public final float fontSizeSp;
    public final float pinyinFontSizeSp;
    public final float rowHeightDp;

    public T9CandidateMetrics(float rowHeightDp, float fontSizeSp, float pinyinFontSizeSp) {
        this.rowHeightDp = rowHeightDp;
        this.fontSizeSp = fontSizeSp;
        this.pinyinFontSizeSp = pinyinFontSizeSp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof T9CandidateMetrics)) {
            return false;
        }
        T9CandidateMetrics t9CandidateMetrics = (T9CandidateMetrics) obj;
        // Each size is compared with Float.compare, so NaN matches NaN and 0.0f differs from
        // -0.0f.
        return Float.compare(this.rowHeightDp, t9CandidateMetrics.rowHeightDp) == 0 && Float.compare(this.fontSizeSp, t9CandidateMetrics.fontSizeSp) == 0 && Float.compare(this.pinyinFontSizeSp, t9CandidateMetrics.pinyinFontSizeSp) == 0;
    }

    @Override
    public final int hashCode() {
        // Takes rowHeightDp's hash times 31, folds in fontSizeSp through the helper with
        // multiplier 31, then adds pinyinFontSizeSp's hash.
        return Float.hashCode(this.pinyinFontSizeSp) + ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.rowHeightDp) * 31, this.fontSizeSp, 31);
    }

    @Override
    public final String toString() {
        // Nests two calls to the same string helper: the inner call writes the first two labelled
        // values, and the outer call appends pinyinFontSizeSp and the closing parenthesis.
        return CameraState$Type$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m("T9CandidateMetrics(rowHeightDp=",
                this.rowHeightDp, ", fontSizeSp=", this.fontSizeSp, ", pinyinFontSizeSp="), this.pinyinFontSizeSp, ")");
    }
}
