/*
 * Immutable holder pairing a backdrop bitmap with a long value named uncovered and a placement
 * callback, so the three travel together; the bitmap is stored by reference, not copied.
 */
package com.melrorio.xime.ui.theme;

import androidx.compose.ui.graphics.AndroidImageBitmap;

import com.melrorio.xime.ui.menubar.DragOrderStateKt$$ExternalSyntheticLambda2;

public final class ResizingBackdropImage {
    public final AndroidImageBitmap image;
    public final long uncovered;
    public final DragOrderStateKt$$ExternalSyntheticLambda2 place;

    public ResizingBackdropImage(
            AndroidImageBitmap image,
            long uncovered,
            DragOrderStateKt$$ExternalSyntheticLambda2 place) {
        this.image = image;
        this.uncovered = uncovered;
        this.place = place;
    }
}
