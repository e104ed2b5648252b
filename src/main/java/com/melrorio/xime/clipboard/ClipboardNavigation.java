package com.melrorio.xime.clipboard;

/** Navigation actions the clipboard surfaces respond to. */
public enum ClipboardNavigation {
    LEFT,
    RIGHT,
    UP,
    DOWN,
    CONFIRM,
    CANCEL,
    MENU,
    DELETE;
}
