/*
 * An event with no payload beyond the editor passed to Event.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class BuildEditorInfoEvent extends Event {
    public BuildEditorInfoEvent(CodeEditor editor) {
        super(editor);
    }
}
