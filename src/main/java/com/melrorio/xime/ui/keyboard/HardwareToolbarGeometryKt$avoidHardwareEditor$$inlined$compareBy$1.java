/*
 * Sorts HardwareToolbarOffset values by the Comparable that
 * InfoPanelKt.avoidHardwareEditor$overlap returns for each one, computed from the stored bounds
 * and size, so smaller results come first. The mode-0 comparator in the thenBy class casts its
 * delegate to this type and breaks its ties.
 */
package com.melrorio.xime.ui.keyboard;

import java.util.Comparator;

/**
 * Orders toolbar offsets by how much they overlap the editor area.
 */
public final class HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$compareBy$1 implements Comparator {
    /**
     * Bounds and size are captured once and passed unchanged to every overlap call, so the result
     * depends only on the offset being ranked.
     */
    public final float bottom;
    public final float left;
    public final int height;
    public final float right;
    public final float top;
    public final int width;

    /**
     * The parameters come in the order right, left, bottom, top, width, height, which differs from
     * the argument order compare uses, so callers must follow this signature exactly.
     */
    public HardwareToolbarGeometryKt$avoidHardwareEditor$$inlined$compareBy$1(float right, float left, float bottom, float top, int width, int height) {
        this.width = width;
        this.right = right;
        this.left = left;
        this.height = height;
        this.bottom = bottom;
        this.top = top;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Any element that is not a HardwareToolbarOffset throws ClassCastException here.
        HardwareToolbarOffset firstOffset = (HardwareToolbarOffset) first;
        float top = this.top;
        Comparable firstOverlap = InfoPanelKt.avoidHardwareEditor$overlap(this.width, this.right, this.left, this.height, this.bottom, top, firstOffset);
        HardwareToolbarOffset secondOffset = (HardwareToolbarOffset) second;
        return firstOverlap.compareTo(InfoPanelKt.avoidHardwareEditor$overlap(this.width, this.right, this.left, this.height, this.bottom, top, secondOffset));
    }
}
