/*
 * An event with no payload that records only its source editor through the Event constructor.
 */
package io.github.rosemoe.sora.event;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class ColorSchemeUpdateEvent extends Event {
    public ColorSchemeUpdateEvent(CodeEditor editor) {
        super(editor);
    }
}
