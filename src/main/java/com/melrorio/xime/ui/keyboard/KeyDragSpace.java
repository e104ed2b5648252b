package com.melrorio.xime.ui.keyboard;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.RulerKt;

public final class KeyDragSpace {
    public LayoutCoordinates card;

    /**
     * Measures against the card only while it is set and attached; otherwise falls back to the
     * root coordinates, so a detached card is never queried.
     */
    public final Rect bounds(LayoutCoordinates coords) {
        LayoutCoordinates card = this.card;
        if (card != null) {
            LayoutCoordinates coordinates = card.isAttached$1() ? card : null;
            if (coordinates != null) {
                return coordinates.localBoundingBoxOf(coords, true);
            }
        }
        return RulerKt.findRootCoordinates(coords).localBoundingBoxOf(coords, true);
    }

    /**
     * Same fallback as bounds: card-local position while the card is attached, root position
     * otherwise.
     */
    public final long point_R5De75A(LayoutCoordinates coords, long localPos) {
        LayoutCoordinates card = this.card;
        if (card != null) {
            LayoutCoordinates coordinates = card.isAttached$1() ? card : null;
            if (coordinates != null) {
                return coordinates.localPositionOf_R5De75A(coords, localPos);
            }
        }
        return coords.localToRoot_MK_Hz9U(localPos);
    }
}
