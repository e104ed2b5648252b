/*
 * Enumerates the eight keyboard layout kinds.
 */
package com.melrorio.xime.settings;

public enum LayoutKind {
    ALPHABETIC,
    T9,
    MERGED,
    KANA_KEYPAD,
    STROKE_KEYPAD,
    HANDWRITING,
    NUMBER,
    ZHUYIN
}
