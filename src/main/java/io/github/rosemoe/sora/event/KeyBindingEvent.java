/*
 * An EditorKeyEvent subtype that forwards its editor, the KeyEvent and the bound action int to its
 * parent unchanged.
 */
package io.github.rosemoe.sora.event;

import android.view.KeyEvent;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class KeyBindingEvent extends EditorKeyEvent {
    public KeyBindingEvent(CodeEditor editor, KeyEvent keyEvent, int boundAction) {
        super(editor, keyEvent, boundAction);
    }
}
