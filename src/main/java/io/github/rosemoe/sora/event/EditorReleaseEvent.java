/*
 * An abstract event whose protected constructor passes int 0 to Event instead of an editor.
 */
package io.github.rosemoe.sora.event;

public abstract class EditorReleaseEvent extends Event {

    protected EditorReleaseEvent() {
        super((int) 0);
    }
}
