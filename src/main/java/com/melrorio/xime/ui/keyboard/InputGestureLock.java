/*
 * A value object recording that an option, stored as an int code, is locked to a value by a named
 * source. It provides value equality, a message built around the source name, and a toString that
 * turns the code into an option name. Codes 1 to 14 have names and any other code prints "null".
 */
package com.melrorio.xime.ui.keyboard;

import ai.onnxruntime.MapInfo$$ExternalSyntheticOutline0;

import androidx.camera.camera2.adapter.ZoomValue$$ExternalSyntheticOutline0;

public final class InputGestureLock {
    public final String by;
    public final Object lockedValue;
    public final int option;

    /**
     * No argument is checked here; a null lockedValue or by only fails later, when equals or
     * hashCode dereferences it.
     */
    public InputGestureLock(int option, Object lockedValue, String by) {
        this.option = option;
        this.lockedValue = lockedValue;
        this.by = by;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof InputGestureLock) {
                InputGestureLock inputGestureLock = (InputGestureLock) obj;
                // Objects are equal only when the option code matches and both lockedValue and by
                // are equal.
                if (this.option != inputGestureLock.option || !this.lockedValue.equals(inputGestureLock.lockedValue) || !this.by.equals(inputGestureLock.by)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public final String getBy() {
        return this.by;
    }

    public final String getMessage() {
        // The message places the by name between two fixed pieces of text.
        return MapInfo$$ExternalSyntheticOutline0.m("已被「", this.by, "」锁定");
    }

    @Override
    public final int hashCode() {
        // Combines option, lockedValue and by in that order with a multiplier of 31, matching the
        // fields that equals compares.
        return this.by.hashCode() + ((this.lockedValue.hashCode() + (ZoomValue$$ExternalSyntheticOutline0.ordinal(this.option) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("InputGestureLock(option=");
        String optionName;
        // Codes start at 1, so code 3 gives "InputGestureLock(option=GLIDE_TYPING,
        // lockedValue=..., by=...)" and codes 0 or 15 give "option=null".
        switch (this.option) {
            case 1:
                optionName = "SYMBOL_INPUT_MODE";
                break;
            case 2:
                optionName = "LETTER_LONG_PRESS_MENU";
                break;
            case 3:
                optionName = "GLIDE_TYPING";
                break;
            case 4:
                optionName = "CURSOR_GESTURE";
                break;
            case 5:
                optionName = "T9_FLICK_LETTERS";
                break;
            case 6:
                optionName = "DOUBLE_PINYIN_KEY_HINTS";
                break;
            case 7:
                optionName = "CORNER_HINTS";
                break;
            case 8:
                optionName = "SHIFT_SYLLABLE_SPLIT";
                break;
            case 9:
                optionName = "SEMICOLON_ON_SHIFT";
                break;
            case 10:
                optionName = "DOUBLE_PINYIN_AUX_CODE";
                break;
            case 11:
                optionName = "UPPERCASE_KEY_LABELS";
                break;
            case 12:
                optionName = "CHINESE_UPPERCASE_KEY_LABELS";
                break;
            case 13:
                optionName = "VOICE_SWIPE_CANCEL";
                break;
            case 14:
                optionName = "T9_SPACE_UP_ZERO";
                break;
            default:
                optionName = "null";
                break;
        }
        return MapInfo$$ExternalSyntheticOutline0.m(builder.append(optionName).append(", lockedValue=").append(this.lockedValue)
                .append(", by="), this.by, ")");
    }
}
