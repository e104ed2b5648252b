/*
 * Describes one bundled word dictionary by id, name, category and a source address chosen from a
 * flag mask. Two instances are equal when all four strings match.
 */
package com.melrorio.xime.settings;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

import coil.request.CachePolicy$EnumUnboxingLocalUtility;

/**
 * 内置词库。
 */
public final class BuiltinCellDictionary {
    public final String id;
    public final String name;
    /** 主题分类。 */
    public final String category;
    /** 词库来源 URL。 */
    public final String sourceUrl;

    /**
     * Only the bit with value 8 of defaultsMask is read and all other bits are ignored; all three
     * string arguments must be non-null for equals and hashCode to work.
     */
    public BuiltinCellDictionary(int defaultsMask, String id, String name, String category) {
        // 掩码第 4 位置位时 sourceUrl 取空串
        String url = (defaultsMask & 8) != 0 ? "" : "https://wiki.arkrec.com/";
        this.id = id;
        this.name = name;
        this.category = category;
        this.sourceUrl = url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BuiltinCellDictionary) {
            BuiltinCellDictionary other = (BuiltinCellDictionary) obj;
            if (this.id.equals(other.id) && this.name.equals(other.name) && this.category.equals(other.category) && this.sourceUrl.equals(other.sourceUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The constant Boolean.hashCode(false) term, like the fixed defaultOn=false text in
        // toString, carries no per-instance state, so equality rests only on the four string
        // fields.
        return Boolean.hashCode(false) + CameraState$Type$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m(this.id.hashCode() * 31, 31, this.name), 31, this.category), 31, this.sourceUrl);
    }

    @Override
    public final String toString() {
        return CachePolicy$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m("BuiltinCellDictionary(id=", this.id, ", name=", this.name, ", category="), this.category, ", sourceUrl=", this.sourceUrl, ", defaultOn=false)");
    }
}
