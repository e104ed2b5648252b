package org.snakeyaml.engine.v2.events;

import java.util.Optional;

import org.snakeyaml.engine.v2.common.Anchor;
import org.snakeyaml.engine.v2.exceptions.Mark;

/**
 * Marks an alias (<code>*</code>) node.
 */
public final class AliasEvent extends NodeEvent {

    public final Anchor alias;

    /**
     * Create an Event
     *
     * @param anchor    the anchor to use (the alias)
     * @param startMark the start position in the document
     * @param endMark   the end position in the document
     */
    public AliasEvent(Optional<Anchor> anchor, Optional<Mark> startMark, Optional<Mark> endMark) {
        super(anchor, startMark, endMark);
        // The superclass accepts an optional anchor, but an alias must name one. An empty Optional
        // throws NullPointerException with this message instead of creating an unnamed alias.
        this.alias = anchor.orElseThrow(() -> new NullPointerException("Anchor must be provided."));
    }

    @Override
    public int getEventId() {
        return 1;
    }

    @Override
    public String toString() {
        return "=ALI *" + alias;
    }
}
