package org.snakeyaml.engine.v2.events;

import java.util.Optional;

import okhttp3.internal._UtilJvmKt$$ExternalSyntheticLambda0;
import org.snakeyaml.engine.v2.exceptions.Mark;

/**
 * Base event.
 * <p>
 * All events have to be subclasses of {@link Event}. Both start and end marks are optional, but they must be either
 * both present or both absent.
 */
public abstract class Event {

    public final Optional<Mark> startMark;
    public final Optional<Mark> endMark;

    public abstract int getEventId();

    /**
     * Create an Event
     *
     * @param startMark the start position in the document
     * @param endMark   the end position in the document
     */
    public Event(Optional<Mark> startMark, Optional<Mark> endMark) {
        // The start and end marks must be both present or both empty. A mismatched pair is
        // rejected before any field is assigned, so no event ever holds only one mark.
        if ((startMark.isPresent() && !endMark.isPresent()) || (!startMark.isPresent() && endMark.isPresent())) {
            // the helper raises the exception; the throw below is not reached
            _UtilJvmKt$$ExternalSyntheticLambda0.m$3("Both marks must be either present or absent.");
            throw null;
        }
        this.startMark = startMark;
        this.endMark = endMark;
    }
}
