/*
 * An event that holds only its editor, which it passes to the Event constructor.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class DragSelectStopEvent extends Event {
    public DragSelectStopEvent(CodeEditor editor) {
        super(editor);
    }
}
