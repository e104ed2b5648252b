/*
 * An event that pairs its editor with a flag set to true on gaining focus and false on losing it.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class EditorFocusChangeEvent extends Event {
    public final boolean isGainFocus;

    public EditorFocusChangeEvent(CodeEditor editor, boolean isGainFocus) {
        super(editor);
        this.isGainFocus = isGainFocus;
    }
}
