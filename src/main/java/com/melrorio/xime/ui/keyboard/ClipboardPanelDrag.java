package com.melrorio.xime.ui.keyboard;

/**
 * Drag state captured at drag start: the panel [bounds], the panel's starting height and the
 * starting screen Y of the pointer.
 */
public final class ClipboardPanelDrag {
    public final ClipboardPanelBounds bounds;
    public final float startHeight;
    public final float startScreenY;

    /**
     * All fields are final, so each drag start needs a new instance.
     */
    public ClipboardPanelDrag(ClipboardPanelBounds bounds, float startHeight, float startScreenY) {
        this.bounds = bounds;
        this.startHeight = startHeight;
        this.startScreenY = startScreenY;
    }
}
