/*
 * Immutable holder for five integer dp measurements that compares by value: equals, hashCode and
 * toString all read the same five fields in declaration order, so two instances built from equal
 * numbers are interchangeable as map keys or in change checks.
 */
package com.melrorio.xime.ui.keyboard;

public final class KeyboardDockTarget {
    public final int widthDp;
    public final int contentHeightDp;
    public final int offsetXDp;
    public final int bottomPaddingDp;
    public final int bottomInsetDp;

    public KeyboardDockTarget(int widthDp, int contentHeightDp, int offsetXDp, int bottomPaddingDp, int bottomInsetDp) {
        this.widthDp = widthDp;
        this.contentHeightDp = contentHeightDp;
        this.offsetXDp = offsetXDp;
        this.bottomPaddingDp = bottomPaddingDp;
        this.bottomInsetDp = bottomInsetDp;
    }

    @Override
    public final String toString() {
        return "KeyboardDockTarget(widthDp=" + this.widthDp + ", contentHeightDp=" + this.contentHeightDp + ", offsetXDp=" + this.offsetXDp + ", bottomPaddingDp=" + this.bottomPaddingDp + ", bottomInsetDp=" + this.bottomInsetDp + ")";
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so each step is running*31 plus the next field,
        // wrapping silently on overflow; with every field 1 the chain gives 1, 32, 993, 30784,
        // 954305.
        int result = Integer.hashCode(this.widthDp);
        result = result * 31 + Integer.hashCode(this.contentHeightDp);
        result = result * 31 + Integer.hashCode(this.offsetXDp);
        result = result * 31 + Integer.hashCode(this.bottomPaddingDp);
        result = result * 31 + Integer.hashCode(this.bottomInsetDp);
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        // Same reference is equal without reading fields; null and foreign types fail instanceof
        // and return false.
        if (this == other) {
            return true;
        } else if (!(other instanceof KeyboardDockTarget)) {
            return false;
        } else {
            KeyboardDockTarget target = (KeyboardDockTarget)other;
            // Fields are compared in declaration order and the first mismatch returns false, which
            // matches the fields that hashCode mixes.
            if (this.widthDp != target.widthDp) {
                return false;
            } else if (this.contentHeightDp != target.contentHeightDp) {
                return false;
            } else if (this.offsetXDp != target.offsetXDp) {
                return false;
            } else if (this.bottomPaddingDp != target.bottomPaddingDp) {
                return false;
            } else {
                return this.bottomInsetDp == target.bottomInsetDp;
            }
        }
    }
}
