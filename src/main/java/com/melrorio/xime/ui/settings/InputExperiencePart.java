/*
 * Names the nine input-experience areas a settings screen can refer to.
 */
package com.melrorio.xime.ui.settings;

public enum InputExperiencePart {
    SYMBOLS,
    DELETE,
    FLICK_DISC,
    KANA,
    CURSOR,
    EDGE,
    TIMING,
    HANDWRITING,
    KEY_TEXT
}
