/*
 * Classifies keys into feedback kinds, each carrying a sound name. Most kinds share "standard",
 * while space, delete, enter and handwriting erase name their own sound. fromKey maps a key code
 * to a kind, and falls back on the code's characters for keys it does not list.
 */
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

    KeyFeedbackType() {
        this("standard");
    }

    KeyFeedbackType(String sound) {
        this.sound = sound;
    }

    /** The kind of feedback for a key the keyboard names by its code ("space", "delete", "a", "1", ...). */
    public static KeyFeedbackType fromKey(String key) {
        // Named codes are matched first and exactly. A null key throws here, because a string
        // switch calls hashCode on it.
        switch (key) {
            case "space": return SPACE;
            case "delete": return DELETE;
            case "enter": return ENTER;
            case "toolbar": return TOOLBAR;
            case "cursor_step": return CURSOR_STEP;
            case "handwriting_erase": return HANDWRITING_ERASE;
            case "shift": case "shift_caps": return MODIFIER;
            case "mode_switch": case "number": case "symbol": case "ime_switch": case "back": return MODE_SWITCH;
            case "left": case "right": case "up": case "down": case "home": case "end": return NAVIGATION;
            case "select_all": case "copy": case "cut": case "paste": case "undo": case "redo": return EDITING;
            default:
                // For unlisted single characters, a digit gives NUMBER (e.g. "7") and any other
                // non-letter gives SYMBOL (e.g. ","). Letters and longer unlisted codes such as
                // "ab" give CHARACTER.
                if (key.length() == 1 && Character.isDigit(key.charAt(0))) return NUMBER;
                if (key.length() == 1 && !Character.isLetter(key.charAt(0))) return SYMBOL;
                return CHARACTER;
        }
    }
}
