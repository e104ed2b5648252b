/*
 * Pairs a full-width symbol with its ASCII form, so the same key can type either one through
 * resolve.
 */
package com.melrorio.xime.ui.keyboard;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

public final class SymbolKey {
    public final String ascii;
    public final String full;

    public SymbolKey(String full, String ascii) {
        this.full = full;
        this.ascii = ascii;
    }

    /** The symbol this key types: the full-width form when [useFullWidth], else the ASCII one. */
    public final String resolve(boolean useFullWidth) {
        return useFullWidth ? this.full : this.ascii;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two keys are equal only when both their full and their ASCII forms match.
        return this == obj || ((obj instanceof SymbolKey) && this.full.equals(((SymbolKey) obj).full) && this.ascii.equals(((SymbolKey) obj).ascii));
    }

    @Override
    public final int hashCode() {
        // Computes full.hashCode() * 31 + ascii.hashCode(). For example, full "A" (65) and ascii
        // "a" (97) give 2015 + 97 = 2112.
        return this.ascii.hashCode() + (this.full.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return CachePolicy$EnumUnboxingLocalUtility.m("SymbolKey(full=", this.full, ", ascii=", this.ascii, ")");
    }
}
