/*
 * Holds four boolean flags, fullPinyin, doublePinyin, nineKey and merged14, that say where typo
 * correction is supported, as an immutable value with equality, hashing and text output.
 */
package com.melrorio.xime.ui.settings;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

public final class TypoCorrectionSupport {
    /**
     * Shared value with every flag true, for when all four are supported.
     */
    public static final TypoCorrectionSupport ALL = new TypoCorrectionSupport(true, true, true, true);
    public final boolean fullPinyin;
    public final boolean doublePinyin;
    public final boolean nineKey;
    public final boolean merged14;

    public TypoCorrectionSupport(boolean fullPinyin, boolean doublePinyin, boolean nineKey, boolean merged14) {
        this.fullPinyin = fullPinyin;
        this.doublePinyin = doublePinyin;
        this.nineKey = nineKey;
        this.merged14 = merged14;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypoCorrectionSupport)) {
            return false;
        }
        TypoCorrectionSupport support = (TypoCorrectionSupport) obj;
        if (this.fullPinyin != support.fullPinyin) {
            return false;
        }
        if (this.doublePinyin != support.doublePinyin) {
            return false;
        }
        if (this.nineKey != support.nineKey) {
            return false;
        }
        // Equal only when all four flags match, checked in declaration order.
        return this.merged14 == support.merged14;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four flags that equals compares, starting from fullPinyin times 31, so
        // equal values share a hash code.
        return Boolean.hashCode(this.merged14) + ZoomValue$$ExternalSyntheticOutline0.m(ZoomValue$$ExternalSyntheticOutline0.m(Boolean.hashCode(this.fullPinyin) * 31, 31, this.doublePinyin), 31, this.nineKey);
    }

    @Override
    public final String toString() {
        // Yields TypoCorrectionSupport(fullPinyin=true, doublePinyin=true, nineKey=true,
        // merged14=true) for ALL, with each boolean printed as true or false.
        StringBuilder builder = CachePolicy$EnumUnboxingLocalUtility.m("TypoCorrectionSupport(fullPinyin=", ", doublePinyin=", ", nineKey=", this.fullPinyin, this.doublePinyin);
        builder.append(this.nineKey);
        builder.append(", merged14=");
        builder.append(this.merged14);
        builder.append(")");
        return builder.toString();
    }
}
