/*
 * Value type for the five numbers LetterKeyboardFrame.geometry derives for the letter rows. Two
 * are middle-row insets already scaled to dp; the other three are unscaled bottom-row weights.
 * equals, hashCode and toString all cover the same five fields.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import com.melrorio.xime.model.InputPlan$$ExternalSyntheticOutline0;

public final class LetterRowGeometry {
    /**
     * When built by geometry, this is the bottom row's unit count truncated to an int, so it holds
     * a whole number.
     */
    public final float bottomLetterWeight;
    public final float deleteKeyWeight;
    public final float middleRowEndInsetDp;
    public final float middleRowInsetDp;
    public final float outerKeyWeight;

    /**
     * The constructor's argument order differs from the field declaration order. Callers pass
     * middleRowInsetDp first and bottomLetterWeight last.
     */
    public LetterRowGeometry(float middleRowInsetDp, float outerKeyWeight, float middleRowEndInsetDp, float deleteKeyWeight, float bottomLetterWeight) {
        this.middleRowInsetDp = middleRowInsetDp;
        this.outerKeyWeight = outerKeyWeight;
        this.middleRowEndInsetDp = middleRowEndInsetDp;
        this.deleteKeyWeight = deleteKeyWeight;
        this.bottomLetterWeight = bottomLetterWeight;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LetterRowGeometry)) {
            return false;
        }
        LetterRowGeometry letterRowGeometry = (LetterRowGeometry) obj;
        // Float.compare is used instead of ==, so NaN matches NaN and 0.0f does not match -0.0f,
        // which keeps equals consistent with Float.hashCode.
        if (Float.compare(this.middleRowInsetDp, letterRowGeometry.middleRowInsetDp) != 0) {
            return false;
        }
        if (Float.compare(this.outerKeyWeight, letterRowGeometry.outerKeyWeight) != 0) {
            return false;
        }
        if (Float.compare(this.middleRowEndInsetDp, letterRowGeometry.middleRowEndInsetDp) != 0) {
            return false;
        }
        if (Float.compare(this.deleteKeyWeight, letterRowGeometry.deleteKeyWeight) != 0) {
            return false;
        }
        return Float.compare(this.bottomLetterWeight, letterRowGeometry.bottomLetterWeight) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash starts from middleRowInsetDp times 31 and folds in the fields in constructor
        // order, adding bottomLetterWeight last.
        return Float.hashCode(this.bottomLetterWeight) + ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.middleRowInsetDp) * 31, this.outerKeyWeight, 31), this.middleRowEndInsetDp, 31), this.deleteKeyWeight, 31);
    }

    @Override
    public final String toString() {
        float middleRowInsetDp = this.middleRowInsetDp;
        float outerKeyWeight = this.outerKeyWeight;
        float middleRowEndInsetDp = this.middleRowEndInsetDp;
        float deleteKeyWeight = this.deleteKeyWeight;
        float bottomLetterWeight = this.bottomLetterWeight;
        StringBuilder sb = new StringBuilder("LetterRowGeometry(middleRowInsetDp=");
        sb.append(middleRowInsetDp);
        sb.append(", outerKeyWeight=");
        sb.append(outerKeyWeight);
        sb.append(", middleRowEndInsetDp=");
        // The remaining fields follow in constructor order, so the text reads
        // LetterRowGeometry(middleRowInsetDp=…, outerKeyWeight=…, middleRowEndInsetDp=…,
        // deleteKeyWeight=…, bottomLetterWeight=…).
        InputPlan$$ExternalSyntheticOutline0.m(sb, middleRowEndInsetDp, ", deleteKeyWeight=", deleteKeyWeight, ", bottomLetterWeight=");
        return CameraState$Type$EnumUnboxingLocalUtility.m(sb, bottomLetterWeight, ")");
    }
}
