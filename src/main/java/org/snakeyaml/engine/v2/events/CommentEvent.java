package org.snakeyaml.engine.v2.events;

import java.util.Objects;
import java.util.Optional;

import org.opencv.core.Mat$$ExternalSyntheticOutline2;
import org.snakeyaml.engine.v2.exceptions.Mark;

public final class CommentEvent extends Event {
    public final int type;
    public final String value;

    /**
     * Create an Event
     *
     * @param type       Comment type
     * @param startMark  the start position in the document
     * @param endMark    the end position in the document
     * @param value      Source string to produce this comment
     */
    public CommentEvent(int type, String value, Optional<Mark> startMark, Optional<Mark> endMark) {
        super(startMark, endMark);
        // 0 stands for a missing comment type
        if (type == 0) {
            // A zero type is rejected with the same exception as the null checks, so every
            // constructed comment event carries a non-zero type and a non-null value.
            throw new NullPointerException();
        }
        this.type = type;
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public int getEventId() {
        return 2;
    }

    @Override
    public String toString() {
        return "=COM " + Mat$$ExternalSyntheticOutline2.stringValueOf$7(type) + " " + this.value;
    }
}
