/*
 * Immutable value holding five strings: before, selected and after, plus remainingBefore and
 * remainingAfter. equals, hashCode and toString cover all five, while getText is built from the
 * first three only.
 */
package com.melrorio.xime.service;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.core.CameraState$Type$EnumUnboxingLocalUtility;
import androidx.compose.ui.input.key.Key$$ExternalSyntheticOutline0;

public final class ClearedDocument {
    /**
     * equals calls equals on each of this object's fields and hashCode calls hashCode on before
     * and remainingAfter, so those fields must be non-null or these methods throw
     * NullPointerException.
     */
    public final String before;
    public final String selected;
    public final String after;
    public final String remainingBefore;
    public final String remainingAfter;

    public ClearedDocument(String before, String selected, String after, String remainingBefore, String remainingAfter) {
        this.before = before;
        this.selected = selected;
        this.after = after;
        this.remainingBefore = remainingBefore;
        this.remainingAfter = remainingAfter;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ClearedDocument) {
                ClearedDocument document = (ClearedDocument) o;
                if (before.equals(document.before) && selected.equals(document.selected) && after.equals(document.after)
                        && remainingBefore.equals(document.remainingBefore)
                        && remainingAfter.equals(document.remainingAfter)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Reads only before, selected and after, so two documents that differ only in their remaining
     * fields give the same text yet are unequal.
     */
    public final String getText() {
        String selected = this.selected;
        String after = this.after;
        return CameraState$Type$EnumUnboxingLocalUtility.m(before, selected, after);
    }

    @Override
    public final int hashCode() {
        // All five fields compared by equals are passed into the hash, so equal documents hash
        // alike.
        int result = CameraState$Type$EnumUnboxingLocalUtility.m(CameraState$Type$EnumUnboxingLocalUtility.m(
                CameraState$Type$EnumUnboxingLocalUtility.m(before.hashCode() * 31, 31, selected), 31, after), 31,
                remainingBefore);
        return remainingAfter.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Prints every field with its name, in declaration order, ending with a closing
        // parenthesis.
        StringBuilder builder = CameraState$Type$EnumUnboxingLocalUtility.m("ClearedDocument(before=", before,
                ", selected=", selected, ", after=");
        Key$$ExternalSyntheticOutline0.m(builder, after, ", remainingBefore=", remainingBefore, ", remainingAfter=");
        return MapInfo$$ExternalSyntheticOutline0.m(builder, remainingAfter, ")");
    }
}
