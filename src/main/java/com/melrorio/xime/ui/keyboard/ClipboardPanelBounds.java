/*
 * Value type holding the panel's collapsed and expanded sizes, with equality, hashing and text
 * form built from both fields.
 */
package com.melrorio.xime.ui.keyboard;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;

public final class ClipboardPanelBounds {
    public final int collapsed;
    public final int expanded;

    public ClipboardPanelBounds(int collapsed, int expanded) {
        this.collapsed = collapsed;
        this.expanded = expanded;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ClipboardPanelBounds)) {
            return false;
        }
        ClipboardPanelBounds clipboardPanelBounds = (ClipboardPanelBounds) obj;
        if (this.collapsed != clipboardPanelBounds.collapsed) {
            return false;
        }
        return this.expanded == clipboardPanelBounds.expanded;
    }

    public final int hashCode() {
        // Collapsed hash times 31 plus expanded hash; collapsed 200 and expanded 600 give 6800.
        return Integer.hashCode(this.expanded) + (Integer.hashCode(this.collapsed) * 31);
    }

    public final String toString() {
        // Produces text such as ClipboardPanelBounds(collapsed=200, expanded=600).
        return CameraState$Type$EnumUnboxingLocalUtility.m(this.collapsed, this.expanded, "ClipboardPanelBounds(collapsed=", ", expanded=", ")");
    }
}
