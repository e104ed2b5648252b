/*
 * One snapshot tying a generation number to the device capabilities, runtime signals and policy
 * proposal that go with it. Equality and hashing cover all four fields, so snapshots with
 * identical contents but different generations are unequal.
 */
package com.melrorio.xime.runtime.adaptation;

/** Observation. */
public final class RuntimeObservation {
    /**
     * Compared first in equals, so a cheap long mismatch short-circuits before the nested objects
     * are compared.
     */
    public final long generation;
    
    /**
     * The three object fields are dereferenced in equals and hashCode without null checks, so they
     * must be non-null.
     */
    public final DeviceCapabilities capabilities;
    public final RuntimeSignals signals;
    public final RuntimePolicyProposal proposal;

    public RuntimeObservation(long generation, DeviceCapabilities capabilities, RuntimeSignals signals, RuntimePolicyProposal proposal) {
        this.generation = generation;
        this.capabilities = capabilities;
        this.signals = signals;
        this.proposal = proposal;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof RuntimeObservation o)) return false;
        return generation == o.generation && capabilities.equals(o.capabilities) && signals.equals(o.signals) && proposal.equals(o.proposal);
    }

    @Override
    public int hashCode() {
        int r = Long.hashCode(generation);
        r = 31 * r + capabilities.hashCode();
        r = 31 * r + signals.hashCode();
        return 31 * r + proposal.hashCode();
    }

    @Override
    public String toString() {
        return "RuntimeObservation(generation=" + generation + ", capabilities=" + capabilities + ", signals=" + signals + ", proposal=" + proposal + ')';
    }
}
