/*
 * An event that carries only its editor, with no size values of its own.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class TextSizeChangeEvent extends Event {
    public TextSizeChangeEvent(CodeEditor editor) {
        super(editor);
    }
}
