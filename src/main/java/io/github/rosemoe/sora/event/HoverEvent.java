/*
 * An EditorMotionEvent subtype that adds nothing: it forwards the editor, the character position
 * and the MotionEvent to its parent unchanged.
 */
package io.github.rosemoe.sora.event;

import android.view.MotionEvent;

import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;

public final class HoverEvent extends EditorMotionEvent {
    public HoverEvent(CodeEditor editor, CharPosition charPosition, MotionEvent motionEvent) {
        super(editor, charPosition, motionEvent);
    }
}
