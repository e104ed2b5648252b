package com.melrorio.xime.service;

import android.widget.EditText;

import com.melrorio.xime.util.EditorFlags;

import coil.util._Utils$$ExternalSyntheticBUOutline0;

/** Where typing goes: the app's editor, or one of the keyboard's own text fields. */
public interface InputTarget {
    /** The app's editor. */
    InputTarget EDITOR = new InputTarget() {
        public String toString() { return "Editor"; }
    };
    /** A tool panel's input field. */
    InputTarget TOOL_PANEL = new InputTarget() {
        public String toString() { return "ToolPanel"; }
    };
    /** The clipboard board's search field. */
    InputTarget CLIPBOARD_SEARCH = new InputTarget() {
        public String toString() { return "ClipboardSearch"; }
    };

    /**
     * EDITOR is the one non-internal target and has no edit text.
     */
    default EditText editText() {
        if (equals(EDITOR)) {
            return null;
        }
        if (this instanceof InputTarget$QuickSend) {
            // Quick send picks one of two fields by its code flag.
            return ((InputTarget$QuickSend) this).code ? InputTarget$QuickSend.codeEditText : InputTarget$QuickSend.textEditText;
        }
        if (equals(TOOL_PANEL) || equals(CLIPBOARD_SEARCH)) {
            return EditorFlags.editText;
        }
        // Unknown target kind.
        _Utils$$ExternalSyntheticBUOutline0.m$1();
        return null;
    }

    default boolean isInternal() {
        // Identity check: every target except EDITOR counts as internal.
        return this != EDITOR;
    }
}
