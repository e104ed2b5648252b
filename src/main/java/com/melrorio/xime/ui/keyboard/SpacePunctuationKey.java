/*
 * A pair of strings, primary and alternate, compared and hashed by value.
 */
package com.melrorio.xime.ui.keyboard;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

public final class SpacePunctuationKey {
    public final String alternate;
    public final String primary;

    public SpacePunctuationKey(String primary, String alternate) {
        this.primary = primary;
        this.alternate = alternate;
    }

    @Override
    public final boolean equals(Object obj) {
        // Both fields are compared with String.equals, so this side's fields must be non-null.
        return this == obj || ((obj instanceof SpacePunctuationKey) && this.primary.equals(((SpacePunctuationKey) obj).primary) && this.alternate.equals(((SpacePunctuationKey) obj).alternate));
    }

    @Override
    public final int hashCode() {
        // Computes primary.hashCode() * 31 + alternate.hashCode(). For example, primary "a" (97)
        // and alternate "b" (98) give 3007 + 98 = 3105.
        return this.alternate.hashCode() + (this.primary.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return CachePolicy$EnumUnboxingLocalUtility.m("SpacePunctuationKey(primary=", this.primary, ", alternate=",
                this.alternate, ")");
    }
}
