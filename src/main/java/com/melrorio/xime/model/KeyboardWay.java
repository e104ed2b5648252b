package com.melrorio.xime.model;

/** Keyboard layouts with their display titles. */
public enum KeyboardWay {
    /**
     * Title is display text only; the constant identifies the layout.
     */
    QWERTY("26 键"),
    K14("14 键"),
    T9("九键"),
    KEEP("");

    public final String title;

    KeyboardWay(String title) {
        this.title = title;
    }
}
