/*
 * Immutable pairing of a performance tier with a voice model name, compared by value.
 */
package com.melrorio.xime.model;

import com.melrorio.xime.runtime.adaptation.PerformanceTier;

/** Model choice for a device tier. */
public final class DeviceModelProfile {
    public final PerformanceTier tier;
    public final String voiceModel;

    public DeviceModelProfile(PerformanceTier tier, String voiceModel) {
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
        // Both fields must be non-null here and in hashCode, or these calls throw.
        return this.tier == that.tier && this.voiceModel.equals(that.voiceModel);
    }

    @Override
    public int hashCode() {
        // Derived from the same two fields as equals, so equal profiles give equal hashes.
        return 31 * tier.hashCode() + voiceModel.hashCode();
    }

    @Override
    public String toString() {
        return "DeviceModelProfile(tier=" + tier + ", voiceModel=" + voiceModel + ")";
    }
}
