package com.melrorio.xime.service;

public enum KeyFeedbackType {
    CHARACTER,
    SYMBOL,
    NUMBER,
    SPACE("space"),
    DELETE("delete"),
    ENTER("enter"),
    MODE_SWITCH,
    MODIFIER,
    NAVIGATION,
    EDITING,
    TOOLBAR,
    CURSOR_STEP,
    HANDWRITING_ERASE("handwriting_erase");

    public final String sound;

    /**
     * Constants without an explicit sound key use "standard".
     */
    KeyFeedbackType() {
        this("standard");
    }

    KeyFeedbackType(String sound) {
        this.sound = sound;
    }
}
