/*
 * Immutable value holding the three toggle flags, with field-wise equality and hashing, so two
 * snapshots of the same switch positions compare equal.
 */
package com.melrorio.xime.ui.keyboard;

/** On/off states of the sound, vibration and incognito quick toggles. */
public final class QuickToggleStates {
    public final boolean sound;
    public final boolean vibration;
    public final boolean incognito;

    public QuickToggleStates(boolean sound, boolean vibration, boolean incognito) {
        this.sound = sound;
        this.vibration = vibration;
        this.incognito = incognito;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof QuickToggleStates)) {
            return false;
        } else {
            QuickToggleStates states = (QuickToggleStates) obj;
            // Equal only when all three flags match; the first flag that differs returns false.
            if (this.sound != states.sound) {
                return false;
            } else if (this.vibration != states.vibration) {
                return false;
            } else {
                return this.incognito == states.incognito;
            }
        }
    }

    public int hashCode() {
        // The hash folds the flags in declaration order with multiplier 31, so equal states always
        // hash alike.
        int result = Boolean.hashCode(this.sound);
        result = result * 31 + Boolean.hashCode(this.vibration);
        return result * 31 + Boolean.hashCode(this.incognito);
    }

    public String toString() {
        // Prints each flag by name.
        return "QuickToggleStates(sound="
                + this.sound
                + ", vibration="
                + this.vibration
                + ", incognito="
                + this.incognito
                + ")";
    }
}
