/*
 * An event that carries its editor and a ContextMenu, with the menu kept in a final field for
 * handlers to read.
 */
package io.github.rosemoe.sora.event;

import android.view.ContextMenu;

import io.github.rosemoe.sora.widget.CodeEditor;

public final class CreateContextMenuEvent extends Event {
    public final ContextMenu menu;

    public CreateContextMenuEvent(CodeEditor editor, ContextMenu menu) {
        super(editor);
        this.menu = menu;
    }
}
