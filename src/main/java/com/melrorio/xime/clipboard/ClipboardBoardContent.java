package com.melrorio.xime.clipboard;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The clipboard board's render model: [pinned] holds the pinned entries, [recent] holds the rest, and
 * [visible] splices them together. [pinnedCount] is the total number of pinned entries and
 * [pinsCollapsible] reports whether the pinned area is rendered collapsed.
 */
public final class ClipboardBoardContent {
    public final List pinned;
    public final List recent;
    public final int pinnedCount;
    public final boolean pinsCollapsible;

    public ClipboardBoardContent(List pinned, List recent, int pinnedCount, boolean pinsCollapsible) {
        this.pinned = pinned;
        this.recent = recent;
        this.pinnedCount = pinnedCount;
        this.pinsCollapsible = pinsCollapsible;
    }

    /**
     * Value equality over both lists, the count and the flag. A change in pinnedCount alone makes
     * two contents unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ClipboardBoardContent) {
                ClipboardBoardContent content = (ClipboardBoardContent)other;
                if (this.pinned.equals(content.pinned) && this.recent.equals(content.recent) && this.pinnedCount == content.pinnedCount && this.pinsCollapsible == content.pinsCollapsible) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Pinned entries always come before recent ones. Each call builds a new list, so changes to it
     * do not reach this object.
     */
    public final ArrayList getVisible() {
        return (ArrayList) CollectionsKt.plus(this.pinned, this.recent);
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, in field order.
        int result = this.pinned.hashCode();
        result = (result * 31 + this.recent.hashCode()) * 31;
        result = (result + Integer.hashCode(this.pinnedCount)) * 31;
        return result + Boolean.hashCode(this.pinsCollapsible);
    }

    @Override
    public String toString() {
        return "ClipboardBoardContent(pinned=" + this.pinned + ", recent=" + this.recent + ", pinnedCount=" + this.pinnedCount + ", pinsCollapsible=" + this.pinsCollapsible + ")";
    }
}
