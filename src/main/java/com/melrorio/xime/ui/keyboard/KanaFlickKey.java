/*
 * Holds one kana key's flick choices in a list indexed by KanaFlickDirection ordinal, with the
 * center choice at index 0; lookups cast entries to KanaChoice, and equality, hashing and toString
 * all defer to the list.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.ArrayList;

public final class KanaFlickKey {
    /**
     * Stored as passed, not copied, so later changes to the list also change lookups, equals and
     * hashCode.
     */
    public final ArrayList choices;

    public KanaFlickKey(ArrayList choices) {
        this.choices = choices;
    }

    public final KanaChoice choice(KanaFlickDirection direction) {
        // Throws IndexOutOfBoundsException if the list is shorter than the direction's ordinal
        // plus one.
        return (KanaChoice) this.choices.get(direction.ordinal());
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof KanaFlickKey) {
            KanaFlickKey that = (KanaFlickKey) other;
            return this.choices.equals(that.choices);
        }
        return false;
    }

    public final KanaChoice getCenter() {
        return (KanaChoice) this.choices.get(0);
    }

    @Override
    public final int hashCode() {
        return this.choices.hashCode();
    }

    @Override
    public final String toString() {
        return "KanaFlickKey(choices=" + this.choices + ')';
    }
}
