package com.melrorio.xime.service;

import android.widget.EditText;

public final class InputTarget$QuickSend implements InputTarget {
    /** The quick-send form's code field and its text field while the form is open; null otherwise. */
    public static volatile EditText codeEditText;
    public static volatile EditText textEditText;

    public final boolean code;

    public InputTarget$QuickSend(boolean code) {
        this.code = code;
    }

    /**
     * Compares by value on code, so any two QuickSend(true) targets are equal; hashCode uses the
     * same field.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof InputTarget$QuickSend) && this.code == ((InputTarget$QuickSend) other).code;
    }

    public int hashCode() {
        return Boolean.hashCode(this.code);
    }

    public String toString() {
        return "QuickSend(code=" + this.code + ")";
    }
}
