package com.melrorio.xime.ui.keyboard;

/** An edge or corner of the resize frame, or NONE. */
public enum ResizeHandle {
    /**
     * NONE is declared first, so its ordinal is 0.
     */
    NONE,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    ;

    ResizeHandle() {
    }
}
