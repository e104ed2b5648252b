package com.melrorio.xime.model;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

/** Model choice for a device tier. */
public final class DeviceModelProfile {
    public final int tier;
    public final String voiceModel;

    /**
     * voiceModel must be non-null, because equals and hashCode dereference it.
     */
    public DeviceModelProfile(int tier, String voiceModel) {
        this.tier = tier;
        this.voiceModel = voiceModel;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceModelProfile)) {
            return false;
        }
        DeviceModelProfile that = (DeviceModelProfile) other;
        return this.tier == that.tier && this.voiceModel.equals(that.voiceModel);
    }

    @Override
    public int hashCode() {
        // Both tier and voiceModel feed the hash, as in equals, so equal profiles hash alike.
        return 31 * ZoomValue$$ExternalSyntheticOutline0.ordinal(tier) + voiceModel.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceModelProfile(tier=" + InputPlan$$ExternalSyntheticOutline0.stringValueOf(tier) + ", voiceModel=" + voiceModel + ")";
    }
}
