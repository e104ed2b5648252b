/*
 * Six float measurements (radius, margin, reach, slop, zone and gap) held as one value, with
 * field-wise equality, hashing and a text form.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import com.melrorio.xime.model.InputPlan$$ExternalSyntheticOutline0;

public final class SpaceVoiceLockMetrics {
    public final float gap;
    public final float margin;
    public final float radius;
    public final float reach;
    public final float slop;
    public final float zone;

    public SpaceVoiceLockMetrics(float radius, float margin, float reach, float slop, float zone, float gap) {
        this.radius = radius;
        this.margin = margin;
        this.reach = reach;
        this.slop = slop;
        this.zone = zone;
        this.gap = gap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpaceVoiceLockMetrics)) {
            return false;
        }
        SpaceVoiceLockMetrics spaceVoiceLockMetrics = (SpaceVoiceLockMetrics) obj;
        // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0f as different from -0.0f.
        // So two metrics that both have a NaN radius are equal, but 0.0f and -0.0f margins are
        // not.
        return Float.compare(this.radius, spaceVoiceLockMetrics.radius) == 0 && Float.compare(this.margin, spaceVoiceLockMetrics.margin) == 0 && Float.compare(this.reach, spaceVoiceLockMetrics.reach) == 0 && Float.compare(this.slop, spaceVoiceLockMetrics.slop) == 0 && Float.compare(this.zone, spaceVoiceLockMetrics.zone) == 0 && Float.compare(this.gap, spaceVoiceLockMetrics.gap) == 0;
    }

    @Override
    public final int hashCode() {
        // Starts with radius's hash times 31, then folds in margin, reach, slop and zone through
        // the shared helper with multiplier 31, and finally adds gap's hash. The fields come in
        // the same order as in equals.
        return Float.hashCode(this.gap) + ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Float.hashCode(this.radius) * 31, this.margin, 31), this.reach, 31), this.slop, 31), this.zone, 31);
    }

    @Override
    public final String toString() {
        // The text is built on one StringBuilder: this helper starts it with radius and margin,
        // the next helper appends reach and slop, and the return line adds zone and gap.
        StringBuilder sb = CameraState$Type$EnumUnboxingLocalUtility.m("SpaceVoiceLockMetrics(radius=", this.radius,
                ", margin=", this.margin, ", reach=");
        InputPlan$$ExternalSyntheticOutline0.m(sb, this.reach, ", slop=", this.slop, ", zone=");
        return sb.append(this.zone).append(", gap=").append(this.gap).append(")").toString();
    }
}
