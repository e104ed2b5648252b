/*
 * Names the three ASCII keyboard views: the main layout and the number and symbol panels.
 */
package com.melrorio.xime.ui.keyboard;

public enum AsciiKeyboardContext {
    MAIN,
    NUMBER_PANEL,
    SYMBOL_PANEL;
}
